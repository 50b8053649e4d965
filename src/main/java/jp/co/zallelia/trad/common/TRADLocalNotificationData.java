package jp.co.zallelia.trad.common;

public class TRADLocalNotificationData {

    public int primary_key = 0;
    public long unix_time = 0;
    public String content_title="";
    public String content_text="";
}
