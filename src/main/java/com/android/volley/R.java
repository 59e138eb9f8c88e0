package com.android.volley;

public final class R {
	private R() {/* prevent instantiation */}
	
	public static final class color {
		public static final int photo_crop_dim_color = 0x7f06008e;
		public static final int photo_crop_highlight_color = 0x7f06008f;
		public static final int solid_black = 0x7f0600a3;
		
		private color() {/* enforce static */}
	}
	
	public static final class dimen {
		public static final int photo_crop_stroke_width = 0x7f0700ab;
		public static final int photo_crop_width = 0x7f0700ac;
		public static final int photo_preview_size = 0x7f0700ad;

		private dimen() {/* enforce static */}
	}
	
	public static final class string {
		public static final int auth_failed = 0x7f100031;
		public static final int generic_error = 0x7f100072;
		public static final int generic_server_down = 0x7f100073;
		public static final int generic_server_timeout = 0x7f100074;
		public static final int no_internet = 0x7f1000c1;
		public static final int no_network_connection = 0x7f1000c2;
		public static final int parsing_failed = 0x7f1000c3;
		
		private string() {/* enforce static */}
	}
}
