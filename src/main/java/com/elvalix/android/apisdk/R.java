package com.elvalix.android.apisdk;

public final class R {

	public final static class drawable {
		public final static int ic_launcher = 2130837619;
	}

	public final static class string {
		public final static int app_name = 2131099704;
	}

	public final static class style {
		public final static int AppBaseTheme = 2131296261;
		public final static int AppTheme = 2131296397;
	}
}
