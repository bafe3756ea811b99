/*
 * Maps each string resource name to a fixed int identifier, so code can name a string by field
 * instead of by a literal number. The fields fall into two groups. The first group carries its
 * value in the declaration. The second group is declared without a value and is filled in by the
 * static initializer at the end of the class. Values in the first group rise in declaration order
 * but skip numbers, and the second group takes some of those skipped numbers, so no two fields
 * share an identifier.
 */
package com.google.android.material;

/**
 * Final and holding only static members, so it serves purely as a container of constants: it is
 * never subclassed and there is nothing to instantiate for.
 */
public final class R$string {
    /**
     * Each field in this run is static final with a constant initializer, so the Java compiler
     * copies its value straight into any code that reads it. Changing a number here therefore does
     * not reach callers that were already compiled until they are rebuilt.
     */
    public static final int abc_action_bar_home_description = 2131820544; // string
    public static final int abc_action_bar_up_description = 2131820545; // string
    public static final int abc_action_menu_overflow_description = 2131820546; // string
    public static final int abc_action_mode_done = 2131820547; // string
    public static final int abc_activity_chooser_view_see_all = 2131820548; // string
    public static final int abc_activitychooserview_choose_application = 2131820549; // string
    public static final int abc_capital_off = 2131820550; // string
    public static final int abc_capital_on = 2131820551; // string
    public static final int abc_menu_alt_shortcut_label = 2131820552; // string
    public static final int abc_menu_ctrl_shortcut_label = 2131820553; // string
    public static final int abc_menu_delete_shortcut_label = 2131820554; // string
    public static final int abc_menu_enter_shortcut_label = 2131820555; // string
    public static final int abc_menu_function_shortcut_label = 2131820556; // string
    public static final int abc_menu_meta_shortcut_label = 2131820557; // string
    public static final int abc_menu_shift_shortcut_label = 2131820558; // string
    public static final int abc_menu_space_shortcut_label = 2131820559; // string
    public static final int abc_menu_sym_shortcut_label = 2131820560; // string
    public static final int abc_prepend_shortcut_label = 2131820561; // string
    public static final int abc_search_hint = 2131820562; // string
    public static final int abc_searchview_description_clear = 2131820563; // string
    public static final int abc_searchview_description_query = 2131820564; // string
    public static final int abc_searchview_description_search = 2131820565; // string
    public static final int abc_searchview_description_submit = 2131820566; // string
    public static final int abc_searchview_description_voice = 2131820567; // string
    public static final int abc_shareactionprovider_share_with = 2131820568; // string
    public static final int abc_shareactionprovider_share_with_application = 2131820569; // string
    public static final int abc_toolbar_collapse_description = 2131820570; // string
    /**
     * The sequence jumps here from 2131820570 to 2131820577. Inside the next gap, 2131820579 to
     * 2131820581 go to the character counter fields and 2131820583 goes to
     * clear_text_end_icon_content_description, all assigned in the static block.
     */
    public static final int appbar_scrolling_view_behavior = 2131820577; // string
    public static final int bottom_sheet_behavior = 2131820578; // string
    public static final int chip_text = 2131820582; // string
    /**
     * Another jump, from 2131820582 to 2131820656. The two numbers just below it, 2131820654 and
     * 2131820655, belong to the error icon and exposed dropdown fields set in the static block.
     */
    public static final int fab_transformation_scrim_behavior = 2131820656; // string
    public static final int fab_transformation_sheet_behavior = 2131820657; // string
    public static final int hide_bottom_view_on_scroll_behavior = 2131820673; // string
    public static final int icon_content_description = 2131820674; // string
    /**
     * The picker run starts at 2131820869 and leaves single holes, such as 2131820871, 2131820877
     * and 2131820882. Those go to the announce, day-of-week and navigate-to-year fields assigned
     * later.
     */
    public static final int mtrl_picker_a11y_next_month = 2131820869; // string
    public static final int mtrl_picker_a11y_prev_month = 2131820870; // string
    public static final int mtrl_picker_cancel = 2131820872; // string
    public static final int mtrl_picker_confirm = 2131820873; // string
    public static final int mtrl_picker_date_header_selected = 2131820874; // string
    public static final int mtrl_picker_date_header_title = 2131820875; // string
    public static final int mtrl_picker_date_header_unselected = 2131820876; // string
    public static final int mtrl_picker_invalid_format = 2131820878; // string
    public static final int mtrl_picker_invalid_format_example = 2131820879; // string
    public static final int mtrl_picker_invalid_format_use = 2131820880; // string
    public static final int mtrl_picker_invalid_range = 2131820881; // string
    public static final int mtrl_picker_out_of_range = 2131820883; // string
    public static final int mtrl_picker_range_header_only_end_selected = 2131820884; // string
    public static final int mtrl_picker_range_header_only_start_selected = 2131820885; // string
    public static final int mtrl_picker_range_header_selected = 2131820886; // string
    public static final int mtrl_picker_range_header_title = 2131820887; // string
    public static final int mtrl_picker_range_header_unselected = 2131820888; // string
    public static final int mtrl_picker_save = 2131820889; // string
    public static final int mtrl_picker_text_input_date_hint = 2131820890; // string
    public static final int mtrl_picker_text_input_date_range_end_hint = 2131820891; // string
    public static final int mtrl_picker_text_input_date_range_start_hint = 2131820892; // string
    public static final int mtrl_picker_text_input_day_abbr = 2131820893; // string
    public static final int mtrl_picker_text_input_month_abbr = 2131820894; // string
    public static final int mtrl_picker_text_input_year_abbr = 2131820895; // string
    /**
     * Gaps here, such as 2131820896 to 2131820899 between the year abbreviation and the slider
     * entry, are the four picker toggle fields in the static block.
     */
    public static final int mtrl_slider_range_content_description = 2131820900; // string
    public static final int path_password_eye = 2131820917; // string
    public static final int path_password_eye_mask_strike_through = 2131820918; // string
    public static final int path_password_eye_mask_visible = 2131820919; // string
    public static final int path_password_strike_through = 2131820920; // string
    public static final int search_menu_title = 2131820922; // string
    public static final int status_bar_notification_info_overflow = 2131820927; // string

    /**
     * These are blank finals with no value in the declaration, so they are not compile-time
     * constants. Each read loads the field at runtime, which first triggers class initialization.
     * The language requires each one to be assigned exactly once in the static block below, so
     * adding a field here without a matching assignment there fails to compile.
     */
    public static final int character_counter_content_description;
    public static final int character_counter_overflowed_content_description;
    public static final int character_counter_pattern;
    public static final int clear_text_end_icon_content_description;
    public static final int error_icon_content_description;
    public static final int exposed_dropdown_menu_content_description;
    public static final int mtrl_badge_numberless_content_description;
    public static final int mtrl_chip_close_icon_content_description;
    public static final int mtrl_exceed_max_badge_number_suffix;
    public static final int mtrl_picker_announce_current_selection;
    public static final int mtrl_picker_day_of_week_column_header;
    public static final int mtrl_picker_navigate_to_year_description;
    public static final int mtrl_picker_toggle_to_calendar_input_mode;
    public static final int mtrl_picker_toggle_to_day_selection;
    public static final int mtrl_picker_toggle_to_text_input_mode;
    public static final int mtrl_picker_toggle_to_year_selection;
    public static final int password_toggle_content_description;

    static {
        // This block runs once, when the class is first initialized, and assigns the fields in the
        // same alphabetical order as they are declared. As a worked case,
        // character_counter_content_description receives 2131820579, which lies between
        // bottom_sheet_behavior at 2131820578 and chip_text at 2131820582.
        character_counter_content_description = 2131820579;
        character_counter_overflowed_content_description = 2131820580;
        character_counter_pattern = 2131820581;
        clear_text_end_icon_content_description = 2131820583;
        error_icon_content_description = 2131820654;
        exposed_dropdown_menu_content_description = 2131820655;
        // These three take 2131820866 to 2131820868, the numbers just below
        // mtrl_picker_a11y_next_month at 2131820869.
        mtrl_badge_numberless_content_description = 2131820866;
        mtrl_chip_close_icon_content_description = 2131820867;
        mtrl_exceed_max_badge_number_suffix = 2131820868;
        mtrl_picker_announce_current_selection = 2131820871;
        mtrl_picker_day_of_week_column_header = 2131820877;
        mtrl_picker_navigate_to_year_description = 2131820882;
        mtrl_picker_toggle_to_calendar_input_mode = 2131820896;
        mtrl_picker_toggle_to_day_selection = 2131820897;
        mtrl_picker_toggle_to_text_input_mode = 2131820898;
        mtrl_picker_toggle_to_year_selection = 2131820899;
        // The last assignment. Its 2131820916 sits directly below path_password_eye at 2131820917,
        // which closes the final gap in the identifiers shown.
        password_toggle_content_description = 2131820916;
    }
}
