package com.artifex.mupdfdemo;

public final class R {
    public static final class style {
        public static final int AppBaseTheme = 2131492925;
    }

    public static final class string {
        public static final int accept = 2131230740;
        public static final int app_lable = 2131230753;
        public static final int cancel = 2131230768;
        public static final int cannot_open_buffer = 2131230769;
        public static final int cannot_open_document = 2131230770;
        public static final int cannot_open_document_Reason = 2131230771;
        public static final int cannot_open_file_Path = 2131230772;
        public static final int choose_value = 2131230777;
        public static final int copied_to_clipboard = 2131230784;
        public static final int copy = 2131230785;
        public static final int copy_text = 2131230786;
        public static final int copy_text_to_the_clipboard = 2131230787;
        public static final int delete = 2131230791;
        public static final int dismiss = 2131230794;
        public static final int document_has_changes_save_them_ = 2131230796;
        public static final int draw_annotation = 2131230806;
        public static final int edit_annotations = 2131230815;
        public static final int enter_password = 2131230819;
        public static final int entering_reflow_mode = 2131230820;
        public static final int fill_out_text_field = 2131230827;
        public static final int format_currently_not_supported = 2131230837;
        public static final int highlight = 2131230857;
        public static final int ink = 2131230873;
        public static final int leaving_reflow_mode = 2131230894;
        public static final int more = 2131230933;
        public static final int no = 2131230951;
        public static final int no_further_occurrences_found = 2131230954;
        public static final int no_media_hint = 2131230956;
        public static final int no_media_warning = 2131230957;
        public static final int no_text_selected = 2131230965;
        public static final int not_supported = 2131230975;
        public static final int nothing_to_save = 2131230977;
        public static final int okay = 2131230984;
        public static final int outline_title = 2131230986;
        public static final int parent_directory = 2131230988;
        public static final int picker_title_App_Ver_Dir = 2131230992;
        public static final int print = 2131230999;
        public static final int print_failed = 2131231000;
        public static final int save = 2131231024;
        public static final int search = 2131231034;
        public static final int search_backwards = 2131231035;
        public static final int search_document = 2131231036;
        public static final int search_forwards = 2131231037;
        public static final int searching_ = 2131231038;
        public static final int select = 2131231039;
        public static final int select_text = 2131231042;
        public static final int strike_out = 2131231067;
        public static final int text_not_found = 2131231076;
        public static final int toggle_links = 2131231125;
        public static final int underline = 2131231185;
        public static final int yes = 2131231214;
    }

    public static final class layout {
        public static final int buttons = 2130903132;
        public static final int main = 2130903240;
        public static final int outline_entry = 2130903297;
        public static final int picker_entry = 2130903300;
        public static final int print_dialog = 2130903307;
        public static final int textentry = 2130903353;
    }

    public static final class id {
        public static final int icon = 2131690525;
        public static final int info = 2131689836;
        public static final int lowerButtons = 2131689833;
        public static final int name = 2131689611;
        public static final int page = 2131690508;
        public static final int pageNumber = 2131689835;
        public static final int pageSlider = 2131689834;
        public static final int title = 2131689979;
        public static final int webview = 2131689500;
    }

    public static final class drawable {
        public static final int busy = 2130837652;
        public static final int button = 2130837663;
        public static final int darkdenim3 = 2130837711;
        public static final int ic_annot = 2130838634;
        public static final int ic_annotation = 2130838635;
        public static final int ic_arrow_left = 2130838636;
        public static final int ic_arrow_right = 2130838637;
        public static final int ic_arrow_up = 2130838638;
        public static final int ic_cancel = 2130838639;
        public static final int ic_check = 2130838640;
        public static final int ic_clipboard = 2130838641;
        public static final int ic_dir = 2130838642;
        public static final int ic_doc = 2130838643;
        public static final int ic_highlight = 2130838648;
        public static final int ic_link = 2130838650;
        public static final int ic_list = 2130838651;
        public static final int ic_magnifying_glass = 2130838652;
        public static final int ic_more = 2130838654;
        public static final int ic_pen = 2130838655;
        public static final int ic_print = 2130838664;
        public static final int ic_reflow = 2130838667;
        public static final int ic_select = 2130838670;
        public static final int ic_strike = 2130838676;
        public static final int ic_trash = 2130838677;
        public static final int ic_underline = 2130838678;
        public static final int ic_updir = 2130838679;
        public static final int icon = 2130838680;
        public static final int page_num = 2130838876;
        public static final int search = 2130838908;
        public static final int seek_progress = 2130838911;
        public static final int seek_thumb = 2130838912;
        public static final int tiled_background = 2130838957;
    }

    public static final class color {
        public static final int busy_indicator = 2131623988;
        public static final int button_normal = 2131623989;
        public static final int button_pressed = 2131623990;
        public static final int canvas = 2131623993;
        public static final int page_indicator = 2131624061;
        public static final int seek_progress = 2131624085;
        public static final int seek_thumb = 2131624086;
        public static final int text_border_focused = 2131624094;
        public static final int text_border_normal = 2131624095;
        public static final int text_border_pressed = 2131624096;
        public static final int text_normal = 2131624100;
        public static final int text_pressed = 2131624101;
        public static final int toolbar = 2131624148;
    }

    public static final class animator {
        public static final int info = 2131034112;
    }
}
