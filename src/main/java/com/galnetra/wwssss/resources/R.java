package com.galnetra.wwssss.resources;

public final class R {

	/**
	 * プライベートコンストラクタ
	 */
	private R()
	{
		super();
	}

	public static final class drawable {
		public static final int icon_push = 2131099753;

		/**
		 * プライベートコンストラクタ
		 */
		private drawable()
		{
			super();
		}
	}


	public static final class color {
		public static final int notification_color = 2130968651;

		/**
		 * プライベートコンストラクタ
		 */
		private color()
		{
			super();
		}
	}

}
