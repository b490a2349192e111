package com.google.vr.widgets.common;

public final class R {
    private R() {
    }

    public static final class color {
        private color() {
        }

        public static final int alignment_marker_color = 2130968602;
        public static final int white_transparent = 2130968676;
    }

    public static final class dimen {
        private dimen() {
        }

        public static final int alignment_marker_height = 2131034190;
        public static final int alignment_marker_thickness = 2131034191;
        public static final int button_padding = 2131034193;
        public static final int transition_bottom_bar_height = 2131034243;
    }

    public static final class drawable {
        private drawable() {
        }

        public static final int quantum_ic_cardboard_white_24 = 2131099784;
        public static final int quantum_ic_close_white_24 = 2131099785;
        public static final int quantum_ic_fullscreen_white_24 = 2131099786;
        public static final int quantum_ic_info_white_24 = 2131099787;
        public static final int quantum_ic_settings_white_24 = 2131099788;
        public static final int rippleable = 2131099790;
        public static final int transition = 2131099802;
    }

    public static final class id {
        private id() {
        }

        public static final int back_button = 2131165259;
        public static final int control_layout = 2131165294;
        public static final int divider = 2131165303;
        public static final int fullscreen_back_button = 2131165321;
        public static final int fullscreen_button = 2131165322;
        public static final int info_button = 2131165337;
        public static final int transition_bottom_frame = 2131165442;
        public static final int transition_frame = 2131165444;
        public static final int transition_icon = 2131165445;
        public static final int transition_question_text = 2131165448;
        public static final int transition_switch_action = 2131165450;
        public static final int transition_text = 2131165451;
        public static final int transition_top_frame = 2131165452;
        public static final int ui_alignment_marker = 2131165454;
        public static final int ui_back_button = 2131165455;
        public static final int ui_back_button_holder = 2131165456;
        public static final int ui_settings_button = 2131165457;
        public static final int ui_settings_button_holder = 2131165458;
        public static final int vr_mode_button = 2131165465;
        public static final int vrwidget_inner_view = 2131165466;
    }

    public static final class layout {
        private layout() {
        }

        public static final int back_button = 2131361822;
        public static final int settings_button = 2131361853;
        public static final int transition_view = 2131361855;
        public static final int ui_layer = 2131361856;
        public static final int ui_layer_with_portrait_support = 2131361857;
        public static final int ui_view_embed = 2131361858;
    }

    public static final class string {
        private string() {
        }

        public static final int back_button_content_description = 2131558434;
        public static final int cancel_button = 2131558447;
        public static final int dialog_button_got_it = 2131558500;
        public static final int dialog_button_open_help_center = 2131558501;
        public static final int dialog_message_incompatible_phone = 2131558502;
        public static final int dialog_message_no_cardboard = 2131558503;
        public static final int dialog_title = 2131558504;
        public static final int dialog_title_incompatible_phone = 2131558505;
        public static final int dialog_title_vr_core_not_enabled = 2131558506;
        public static final int dialog_title_vr_core_not_installed = 2131558507;
        public static final int dialog_title_warning = 2131558508;
        public static final int dialog_vr_core_not_enabled = 2131558509;
        public static final int dialog_vr_core_not_installed = 2131558510;
        public static final int go_to_playstore_button = 2131558515;
        public static final int go_to_vr_listeners_settings_button = 2131558516;
        public static final int gvr_vr_mode_component = 2131558517;
        public static final int no_browser_text = 2131558530;
        public static final int place_your_phone_into_cardboard = 2131558534;
        public static final int place_your_viewer_into_viewer_format = 2131558535;
        public static final int settings_button_content_description = 2131558546;
        public static final int setup_button = 2131558547;
        public static final int switch_viewer_action = 2131558558;
        public static final int switch_viewer_prompt = 2131558559;
    }

    public static final class style {
        private style() {
        }

        public static final int ControlButton = 2131624103;
        public static final int GvrDialogTheme = 2131624106;
        public static final int NoSystemUI = 2131624107;
        public static final int UiButton = 2131624238;
        public static final int VrActivityTheme = 2131624239;
    }
}
