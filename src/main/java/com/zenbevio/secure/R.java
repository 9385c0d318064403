package com.zenbevio.secure;

public final class R {
	public static final class drawable {
		public final static int icon =2130837646;
	}
	
	
	public static final class layout {
        public static final int main=2130968692;
	}
	
	
	public static final class string {
		/**
		 * app name
		 */
        public static final int app_name=2131165229;
        public static final int hello=2131165233;
	}
	
}
