package com.lorlania.library;

public final class R {
	public static final class attr {
		public static final int SwipeBackLayoutStyle = 0x7f010000;

		/**
		 *标记
		 */
		public static final int key = 0x7f0100ab;
		/**
		 *忽略
		 */
		public static final int ignore = 0x7f0100ac;
		/**
		 *值
		 */
		public static final int value = 0x7f0100ad;
		/**
		 *提示语
		 */
		public static final int formatTip = 0x7f0100ae;
		/**
		 *为空提示语
		 */
		public static final int nullTips = 0x7f0100af;
		/**
		 *正则字符串
		 */
		public static final int regStr = 0x7f0100b0;
		/**
		 *是否可为空
		 */
		public static final int nullable = 0x7f0100b1;
		/**
		 *正则模式
		 */
		public static final int regFormat = 0x7f0100b2;

		/**
		 *边沿大小
		 */
		public static final int edge_size = 0x7f0100f8;
		/**
		 *标志
		 */
		public static final int edge_flag = 0x7f0100f9;
		/**
		 *菜单阴影向左
		 */
		public static final int shadow_left = 0x7f0100fa;
		/**
		 *菜单阴影向右
		 */
		public static final int shadow_right = 0x7f0100fb;
		/**
		 *底部阴影
		 */
		public static final int shadow_bottom = 0x7f0100fc;

		public static final int border_width = 0x7f01009e;

		public static final int border_color = 0x7f01009f;

		public static final int riv_corner_radius = 0x7f0100d1;

		public static final int riv_corner_radius_top_left = 0x7f0100d2;

		public static final int riv_corner_radius_top_right = 0x7f0100d3;

		public static final int riv_corner_radius_bottom_left = 0x7f0100d4;

		public static final int riv_corner_radius_bottom_right = 0x7f0100d5;

		public static final int riv_border_width = 0x7f0100d6;

		public static final int riv_border_color = 0x7f0100d7;

		public static final int riv_mutate_background = 0x7f0100d8;

		public static final int riv_oval = 0x7f0100d9;

		public static final int riv_tile_mode = 0x7f0100da;

		public static final int riv_tile_mode_x = 0x7f0100db;

		public static final int riv_tile_mode_y = 0x7f0100dc;
		/**
		 *菜单模式
		 */
		public static final int mode = 0x7f0100ea;
		/**
		 *主界面布局
		 */
		public static final int viewAbove = 0x7f0100eb;
		/**
		 *后退界面
		 */
		public static final int viewBehind = 0x7f0100ec;
		public static final int behindOffset = 0x7f0100ed;
		public static final int behindWidth = 0x7f0100ee;
		public static final int behindScrollScale = 0x7f0100ef;
		public static final int touchModeAbove = 0x7f0100f0;
		public static final int touchModeBehind = 0x7f0100f1;
		/**
		 *菜单阴影
		 */
		public static final int shadowDrawable = 0x7f0100f2;
		/**
		 *菜单阴影宽度
		 */
		public static final int shadowWidth = 0x7f0100f3;
		public static final int fadeEnabled = 0x7f0100f4;
		public static final int fadeDegree = 0x7f0100f5;
		/**
		 *菜单选择
		 */
		public static final int selectorEnabled = 0x7f0100f6;
		public static final int selectorDrawable = 0x7f0100f7;
	}

	public static final class dimen {
		/**
		 * SwipeBackLayout 本身的阴影
		 */
		public static final int shadow_width = 0x7f08006a;
	}

	public static final class drawable {
		public static final int shadow_right = 0x7f02008a;
		public static final int shadow_left = 0x7f020089;
		public static final int shadow_bottom = 0x7f020088;
		public static final int ic_launcher = 0x7f02007a;
	}

	public static final class id {

		public static final int iv_splash = 0x7f0c01f4;
		public static final int slidingmenumain = 0x7f0c01f3;
		public static final int selected_view = 0x7f0c0009;
		public static final int swipe = 0x7f0c01f5;
		public static final int chinese = 0x7f0c001f;
		public static final int email = 0x7f0c0020;
		public static final int phone = 0x7f0c0021;

		public static final int clamp = 0x7f0c0034;
		public static final int mirror = 0x7f0c0035;
		public static final int none = 0x7f0c0012;
		public static final int repeat = 0x7f0c0036;
		public static final int left = 0x7f0c0037;
		public static final int right = 0x7f0c0038;
		public static final int fullscreen = 0x7f0c0039;
		public static final int margin = 0x7f0c003a;
		public static final int bottom = 0x7f0c003b;
		public static final int all = 0x7f0c001e;

	}

	public static final class layout {
		public static final int splash_layout = 0x7f04007a;
		public static final int slidingmenumain = 0x7f040079;
		public static final int swipeback_layout = 0x7f04007c;

	}

	public static final class style {
		public static final int swipe_back_activity_style = 0x7f090173;
		public static final int my_dialog_style = 0x7f090160;

		public static final int SwipeBackLayout = 0x7f0900c2;
	}

	public static final class styleable {
		/**
		 *标记
		 */
		public static final int FormAttr_key = 0;
		/**
		 *忽略
		 */
		public static final int FormAttr_ignore = 1;
		/**
		 *值
		 */
		public static final int FormAttr_value = 2;
		/**
		 *错误提示语
		 */
		public static final int FormAttr_formatTip = 3;
		/**
		 *为空提示语
		 */
		public static final int FormAttr_nullTips = 4;
		/**
		 *规则
		 */
		public static final int FormAttr_regStr = 5;
		/**
		 *是否可为空
		 */
		public static final int FormAttr_nullable = 6;
		/**
		 *正则模式
		 */
		public static final int FormAttr_regFormat = 7;
		public static final int[] FormAttr = { 0x7f0100ab, 0x7f0100ac, 0x7f0100ad, 0x7f0100ae, 0x7f0100af, 0x7f0100b0,
				0x7f0100b1, 0x7f0100b2 };
		/**
		 *滑动 会退
		 */
		/**
		 * 边沿大小
		 */
		public static final int SwipeBackLayout_edge_size = 0;
		/**
		 * 边沿标志
		 */
		public static final int SwipeBackLayout_edge_flag = 1;
		/**
		 * 左边阴影
		 */
		public static final int SwipeBackLayout_shadow_left = 2;
		/**
		 * 右边阴影
		 */
		public static final int SwipeBackLayout_shadow_right = 3;
		/**
		 * 底部阴影
		 */
		public static final int SwipeBackLayout_shadow_bottom = 4;

		public static final int[] SwipeBackLayout = { 0x7f0100f8, 0x7f0100f9, 0x7f0100fa,
				0x7f0100fb, 0x7f0100fc };

		/**
		 * 边框宽度
		 */
		public static final int CircleImageView_border_width = 0;
		/**
		 * 边框颜色
		 */
		public static final int CircleImageView_border_color = 1;

		public static final int[] CircleImageView = { 0x7f01009e, 0x7f01009f };

		public static final int RoundedImageView_android_scaleType = 0;

		public static final int RoundedImageView_riv_corner_radius = 1;

		public static final int RoundedImageView_riv_corner_radius_top_left = 2;

		public static final int RoundedImageView_riv_corner_radius_top_right = 3;

		public static final int RoundedImageView_riv_corner_radius_bottom_left = 4;

		public static final int RoundedImageView_riv_corner_radius_bottom_right = 5;

		public static final int RoundedImageView_riv_border_width = 6;

		public static final int RoundedImageView_riv_border_color = 7;

		public static final int RoundedImageView_riv_mutate_background = 8;

		public static final int RoundedImageView_riv_oval = 9;

		public static final int RoundedImageView_riv_tile_mode = 10;

		public static final int RoundedImageView_riv_tile_mode_x = 11;

		public static final int RoundedImageView_riv_tile_mode_y = 12;

		public static final int[] RoundedImageView = { 0x0101011d, 0x7f0100d1,
				0x7f0100d2, 0x7f0100d3, 0x7f0100d4, 0x7f0100d5, 0x7f0100d6,
				0x7f0100d7, 0x7f0100d8, 0x7f0100d9, 0x7f0100da, 0x7f0100db,
				0x7f0100dc };

		public static final int SlidingMenu_mode = 0;

		public static final int SlidingMenu_viewAbove = 1;

		public static final int SlidingMenu_viewBehind = 2;

		public static final int SlidingMenu_behindOffset = 3;

		public static final int SlidingMenu_behindWidth = 4;

		public static final int SlidingMenu_behindScrollScale = 5;

		public static final int SlidingMenu_touchModeAbove = 6;

		public static final int SlidingMenu_touchModeBehind = 7;

		public static final int SlidingMenu_shadowDrawable = 8;

		public static final int SlidingMenu_shadowWidth = 9;

		public static final int SlidingMenu_fadeEnabled = 10;

		public static final int SlidingMenu_fadeDegree = 11;

		public static final int SlidingMenu_selectorEnabled = 12;

		public static final int SlidingMenu_selectorDrawable = 13;

		public static final int[] SlidingMenu = { 0x7f0100ea,
				0x7f0100eb, 0x7f0100ec, 0x7f0100ed, 0x7f0100ee, 0x7f0100ef,
				0x7f0100f0, 0x7f0100f1, 0x7f0100f2, 0x7f0100f3, 0x7f0100f4,
				0x7f0100f5, 0x7f0100f6, 0x7f0100f7 };

	}
}
