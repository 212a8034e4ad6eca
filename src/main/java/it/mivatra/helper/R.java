package it.mivatra.helper;

public final class R {
    public static final class attr {
        public static final int internalLayout=0x7f010010;
        public static final int internalMaxHeight=0x7f01000d;
        public static final int internalMaxWidth=0x7f01000f;
        public static final int internalMinHeight=0x7f01000c;
        public static final int internalMinWidth=0x7f01000e;
        public static final int numberPickerStyle=0x7f010007;
        public static final int selectionDivider=0x7f010009;
        public static final int selectionDividerHeight=0x7f01000a;
        public static final int selectionDividersDistance=0x7f01000b;
        public static final int solidColor=0x7f010008;
        public static final int virtualButtonPressedDrawable=0x7f010011;
        public static final int widget_crop=0x7f010004;
        public static final int widget_height_max_crop_percentage=0x7f010006;
        public static final int widget_image=0x7f010002;
        public static final int widget_resource_id=0x7f010003;
        public static final int widget_subtitle=0x7f010001;
        public static final int widget_title=0x7f010000;
        public static final int widget_width_max_crop_percentage=0x7f010005;
    }
    public static final class color {
        public static final int base_end_color_default=0x7f060003;
        public static final int base_end_color_pressed=0x7f060005;
        public static final int base_start_color_default=0x7f060002;
        public static final int base_start_color_pressed=0x7f060004;
        public static final int large_text_color_selector=0x7f060021;
        public static final int radio_colors=0x7f060022;
        public static final int rounded_container_border=0x7f060001;
        public static final int small_text_color_selector=0x7f060023;
        public static final int text_color_default=0x7f060006;
        public static final int text_color_pressed=0x7f060007;
        public static final int transparent=0x7f060000;
    }
    public static final class drawable {
        public static final int button_text_color=0x7f02009f;
        public static final int chevron=0x7f0200a5;
        public static final int chevron_default=0x7f0200a6;
        public static final int chevron_default_down=0x7f0200a7;
        public static final int chevron_white=0x7f0200a8;
        public static final int chevron_white_down=0x7f0200a9;
        public static final int ic_launcher=0x7f0200c0;
        public static final int item_background_holo_dark=0x7f0200c8;
        public static final int item_background_holo_light=0x7f0200c9;
        public static final int list_focused_holo=0x7f0200cb;
        public static final int list_item_background_view=0x7f0200cc;
        public static final int list_item_background_view_rounded_bottom=0x7f0200cd;
        public static final int list_item_background_view_rounded_container=0x7f0200ce;
        public static final int list_item_background_view_rounded_middle=0x7f0200cf;
        public static final int list_item_background_view_rounded_single=0x7f0200d0;
        public static final int list_item_background_view_rounded_top=0x7f0200d1;
        public static final int list_longpressed_holo=0x7f0200d2;
        public static final int list_pressed_holo_dark=0x7f0200d3;
        public static final int list_pressed_holo_light=0x7f0200d4;
        public static final int list_selector_background_transition_holo_dark=0x7f0200d5;
        public static final int list_selector_background_transition_holo_light=0x7f0200d6;
        public static final int list_selector_disabled_holo_dark=0x7f0200d7;
        public static final int list_selector_disabled_holo_light=0x7f0200d8;
        public static final int np_numberpicker_selection_divider=0x7f0200e2;
        public static final int segment_button=0x7f020106;
        public static final int segment_grey=0x7f020107;
        public static final int segment_grey_focus=0x7f020108;
        public static final int segment_grey_press=0x7f020109;
        public static final int segment_radio_grey_left=0x7f02010a;
        public static final int segment_radio_grey_left_focus=0x7f02010b;
        public static final int segment_radio_grey_left_press=0x7f02010c;
        public static final int segment_radio_grey_middle=0x7f02010d;
        public static final int segment_radio_grey_middle_focus=0x7f02010e;
        public static final int segment_radio_grey_middle_press=0x7f02010f;
        public static final int segment_radio_grey_right=0x7f020110;
        public static final int segment_radio_grey_right_focus=0x7f020111;
        public static final int segment_radio_grey_right_press=0x7f020112;
        public static final int segment_radio_left=0x7f020113;
        public static final int segment_radio_middle=0x7f020114;
        public static final int segment_radio_right=0x7f020115;
        public static final int segment_radio_white_left=0x7f020116;
        public static final int segment_radio_white_left_focus=0x7f020117;
        public static final int segment_radio_white_left_press=0x7f020118;
        public static final int segment_radio_white_middle=0x7f020119;
        public static final int segment_radio_white_middle_focus=0x7f02011a;
        public static final int segment_radio_white_middle_press=0x7f02011b;
        public static final int segment_radio_white_right=0x7f02011c;
        public static final int segment_radio_white_right_focus=0x7f02011d;
        public static final int segment_radio_white_right_press=0x7f02011e;
        public static final int segment_white=0x7f02011f;
        public static final int segment_white_focus=0x7f020120;
        public static final int spacer=0x7f020121;
    }
    public static final class id {
        public static final int TxtViewSectionTitle=0x7f07008d;
        public static final int chevron=0x7f070070;
        public static final int image=0x7f070086;
        public static final int itemContainer=0x7f07006f;
        public static final int itemCount=0x7f070089;
        public static final int np__decrement=0x7f070001;
        public static final int np__increment=0x7f070000;
        public static final int np__numberpicker_input=0x7f07008e;
        public static final int progress=0x7f070060;
        public static final int scrollView=0x7f070084;
        public static final int sectionBody=0x7f07008b;
        public static final int sectionButtons=0x7f07008c;
        public static final int sectionHeader=0x7f07008a;
        public static final int subtitle=0x7f070088;
        public static final int tableView=0x7f070085;
        public static final int title=0x7f070087;
    }
    public static final class layout {
        public static final int nl_ui_tableview_activity=0x7f03003e;
        public static final int nl_ui_tableview_container_footer=0x7f03003f;
        public static final int nl_ui_tableview_container_header=0x7f030040;
        public static final int nl_ui_tableview_container_sections=0x7f030041;
        public static final int nl_ui_tableview_list_item=0x7f030042;
        public static final int nl_ui_tableview_list_item_rounded_bottom=0x7f030043;
        public static final int nl_ui_tableview_list_item_rounded_middle=0x7f030044;
        public static final int nl_ui_tableview_list_item_rounded_single=0x7f030045;
        public static final int nl_ui_tableview_list_item_rounded_top=0x7f030046;
        public static final int nl_ui_tableview_rounded_section=0x7f030047;
        public static final int nl_ui_tableview_section=0x7f030048;
        public static final int nl_ui_tableview_section_header=0x7f030049;
        public static final int number_picker_with_selector_wheel=0x7f03004a;
    }
    public static final class string {
        public static final int app_name=0x7f040000;
        public static final int nl_admob_banner_code=0x7f040001;
    }
    public static final class style {
        public static final int AppBaseTheme=0x7f050000;
        public static final int AppTheme=0x7f050001;
        public static final int UITableView=0x7f050002;
        public static final int btn=0x7f050008;
        public static final int btn_rounded=0x7f050007;
        public static final int content_page_large_count_text=0x7f05000e;
        public static final int content_page_large_text=0x7f05000c;
        public static final int content_page_small_text=0x7f05000d;
        public static final int list_container=0x7f050003;
        public static final int list_item=0x7f05000a;
        public static final int list_item_chevron=0x7f05000b;
        public static final int list_item_rounded_bottom=0x7f050006;
        public static final int list_item_rounded_middle=0x7f050005;
        public static final int list_item_rounded_single=0x7f050009;
        public static final int list_item_rounded_top=0x7f050004;
        public static final int NPWidget=0x7f05000f;
        public static final int NPWidget_NumberPicker=0x7f050010;
        public static final int NPWidget_Holo_NumberPicker=0x7f050011;
        public static final int NPWidget_Holo_Light_NumberPicker=0x7f050012;
    }
    public static final class styleable {
        public static final int[] CompoundButton={
            0x01010107		};
        public static final int CompoundButton_android_button=0;
        public static final int[] NumberPicker={
            0x7f010008, 0x7f010009, 0x7f01000a, 0x7f01000b,
            0x7f01000c, 0x7f01000d, 0x7f01000e, 0x7f01000f,
            0x7f010010, 0x7f010011		};
        public static final int NumberPicker_internalLayout=8;
        public static final int NumberPicker_internalMaxHeight=5;
        public static final int NumberPicker_internalMaxWidth=7;
        public static final int NumberPicker_internalMinHeight=4;
        public static final int NumberPicker_internalMinWidth=6;
        public static final int NumberPicker_selectionDivider=1;
        public static final int NumberPicker_selectionDividerHeight=2;
        public static final int NumberPicker_selectionDividersDistance=3;
        public static final int NumberPicker_solidColor=0;
        public static final int NumberPicker_virtualButtonPressedDrawable=9;
        public static final int[] UIAsyncImageView={
            0x7f010003, 0x7f010004, 0x7f010005, 0x7f010006
        };
        public static final int UIAsyncImageView_widget_crop=1;
        public static final int UIAsyncImageView_widget_height_max_crop_percentage=3;
        public static final int UIAsyncImageView_widget_resource_id=0;
        public static final int UIAsyncImageView_widget_width_max_crop_percentage=2;
        public static final int[] UIButton={
            0x7f010000, 0x7f010001, 0x7f010002
        };
        public static final int UIButton_widget_image=2;
        public static final int UIButton_widget_subtitle=1;
        public static final int UIButton_widget_title=0;
    }
}
