/*
 * Declares a fixed table of named int constants, one per name, numbered upward by exactly one from
 * 2131296256 in the character-code order of the names. The class has no methods and no mutable
 * state, so callers read each value statically through the class name. Every field is a static
 * final int with a literal initializer, which makes it a Java constant variable. Code that reads
 * one has the number compiled into itself, and can use it as a switch case label. Because the
 * numbering strictly rises, no two names share a value, and comparing two of these constants with
 * == is true only for the same name.
 */
package com.garmevex.dictate;

/**
 * Being final, the class cannot be extended, so the set of names is exactly the list below, and
 * nothing in it runs beyond field initialization. To keep the one-step numbering, a new name has
 * to go in at its sorted position, and every later value then rises by one. A number copied out of
 * an older build would then belong to a different name.
 */
public final class ViewIds {
    /**
     * Base of the numbering: each constant equals 2131296256 plus its zero-based position in this
     * list, so ALT at position 0 holds the base itself, and any name's value can be checked by
     * counting the entries above it. Because these are constant variables, a class that reads ALT
     * compiles 2131296256 into its own code. Changing the value here without recompiling that
     * class leaves it using the old number.
     */
    public static final int ALT = 2131296256;
    /**
     * BOTTOM_END precedes BOTTOM_START because names are ordered by character code, and E (69) is
     * below S (83). The same rule puts TOP_END before TOP_START further down, so in both pairs the
     * END value is one less than its START partner (2131296257 and 2131296258 here, 2131296268 and
     * 2131296269 there).
     */
    public static final int BOTTOM_END = 2131296257;
    public static final int BOTTOM_START = 2131296258;
    /**
     * CTRL holds 2131296259, the base plus 3, because exactly three names (ALT, BOTTOM_END,
     * BOTTOM_START) sort ahead of it. This is a quick worked check of the base-plus-position rule
     * near the top of the list.
     */
    public static final int CTRL = 2131296259;
    public static final int FUNCTION = 2131296260;
    public static final int META = 2131296261;
    public static final int NO_DEBUG = 2131296262;
    /**
     * SHIFT sorts before the SHOW_ names because its third character I (73) is below O (79). It
     * therefore takes 2131296263, one below SHOW_ALL.
     */
    public static final int SHIFT = 2131296263;
    /**
     * The three SHOW_ names hold consecutive values from 2131296264 to 2131296266. SHOW_ALL leads
     * because A is the lowest letter after the underscore. SHOW_PATH comes before SHOW_PROGRESS
     * because, after the shared P, the letter A (65) is below R (82).
     */
    public static final int SHOW_ALL = 2131296264;
    public static final int SHOW_PATH = 2131296265;
    public static final int SHOW_PROGRESS = 2131296266;
    /**
     * SYM follows all SHOW_ names because its second character Y (89) is above H (72). This places
     * it last among the S names at 2131296267.
     */
    public static final int SYM = 2131296267;
    public static final int TOP_END = 2131296268;
    public static final int TOP_START = 2131296269;
    /**
     * aboutFragment is the first lowercase name and holds 2131296270, the base plus 14. All 14
     * all-uppercase names come first because every uppercase letter has a lower character code
     * than any lowercase one. While no name is inserted among them, the uppercase group occupies
     * exactly 2131296256 to 2131296269.
     */
    public static final int aboutFragment = 2131296270;
    public static final int accelerate = 2131296271;
    /**
     * accessibility_action_clickable_span sorts ahead of the accessibility_custom_ run because,
     * after the shared prefix and underscore, a (97) is below c (99).
     */
    public static final int accessibility_action_clickable_span = 2131296272;
    /**
     * The 32 numbered names from _0 to _31 are ordered as text, not as numbers, so the digits
     * after the last underscore are compared one character at a time. The order runs _0, _1, _10
     * to _19, _2, _20 to _29, _3, _30, _31, then _4 to _9. Code that needs the value for number n
     * cannot add n to the _0 value. For n = 2 that sum gives 2131296275, which belongs to _10.
     */
    public static final int accessibility_custom_action_0 = 2131296273;
    public static final int accessibility_custom_action_1 = 2131296274;
    public static final int accessibility_custom_action_10 = 2131296275;
    public static final int accessibility_custom_action_11 = 2131296276;
    public static final int accessibility_custom_action_12 = 2131296277;
    public static final int accessibility_custom_action_13 = 2131296278;
    public static final int accessibility_custom_action_14 = 2131296279;
    public static final int accessibility_custom_action_15 = 2131296280;
    public static final int accessibility_custom_action_16 = 2131296281;
    public static final int accessibility_custom_action_17 = 2131296282;
    public static final int accessibility_custom_action_18 = 2131296283;
    public static final int accessibility_custom_action_19 = 2131296284;
    /**
     * _2 sits twelve places after _0 (2131296273 + 12 = 2131296285). _1 and the ten names _10 to
     * _19 all lie between them in text order.
     */
    public static final int accessibility_custom_action_2 = 2131296285;
    public static final int accessibility_custom_action_20 = 2131296286;
    public static final int accessibility_custom_action_21 = 2131296287;
    public static final int accessibility_custom_action_22 = 2131296288;
    public static final int accessibility_custom_action_23 = 2131296289;
    public static final int accessibility_custom_action_24 = 2131296290;
    public static final int accessibility_custom_action_25 = 2131296291;
    public static final int accessibility_custom_action_26 = 2131296292;
    public static final int accessibility_custom_action_27 = 2131296293;
    public static final int accessibility_custom_action_28 = 2131296294;
    public static final int accessibility_custom_action_29 = 2131296295;
    /**
     * _3 holds 2131296296, followed directly by _30 and _31. This is the same text-order effect
     * again: the shorter string _3 sorts ahead of any longer string that begins with it.
     */
    public static final int accessibility_custom_action_3 = 2131296296;
    public static final int accessibility_custom_action_30 = 2131296297;
    public static final int accessibility_custom_action_31 = 2131296298;
    /**
     * _4 to _9 close the numbered run at 2131296299 to 2131296304, after _31, because the
     * character 4 sorts above 3. Within this tail, single digits keep numeric order, so _4 plus k
     * equals _(4+k) for k from 0 to 5.
     */
    public static final int accessibility_custom_action_4 = 2131296299;
    public static final int accessibility_custom_action_5 = 2131296300;
    public static final int accessibility_custom_action_6 = 2131296301;
    public static final int accessibility_custom_action_7 = 2131296302;
    public static final int accessibility_custom_action_8 = 2131296303;
    public static final int accessibility_custom_action_9 = 2131296304;
    /**
     * action0 comes before actionAlignCenter because the digit 0 (48) sorts below every letter.
     * The capitalized names that follow are grouped by their next word, so actionAlignCenter,
     * actionAlignLeft and actionAlignRight hold three consecutive values, 2131296306 to
     * 2131296308.
     */
    public static final int action0 = 2131296305;
    public static final int actionAlignCenter = 2131296306;
    public static final int actionAlignLeft = 2131296307;
    public static final int actionAlignRight = 2131296308;
    public static final int actionBold = 2131296309;
    public static final int actionItalic = 2131296310;
    public static final int actionOrderedList = 2131296311;
    public static final int actionSubscript = 2131296312;
    public static final int actionSuperscript = 2131296313;
    public static final int actionUnderline = 2131296314;
    public static final int actionUnorderedList = 2131296315;
    /**
     * The underscore's code (95) lies between the uppercase and lowercase letters. Every action_
     * name therefore follows all names that continue action with a capital letter. actions, whose
     * next character s is lowercase, comes only after the whole action_ run, at 2131296388.
     */
    public static final int action_about_to_openSource = 2131296316;
    public static final int action_auth_to_contactMail = 2131296317;
    public static final int action_auth_to_eula = 2131296318;
    public static final int action_auth_to_signature = 2131296319;
    /**
     * action_bar precedes action_bar_activity_content, and so on through action_bar_title: a name
     * that is a full prefix of another always sorts first. The seven action_bar names take the
     * unbroken values 2131296320 to 2131296326.
     */
    public static final int action_bar = 2131296320;
    public static final int action_bar_activity_content = 2131296321;
    public static final int action_bar_container = 2131296322;
    public static final int action_bar_root = 2131296323;
    public static final int action_bar_spinner = 2131296324;
    public static final int action_bar_subtitle = 2131296325;
    public static final int action_bar_title = 2131296326;
    public static final int action_button = 2131296327;
    public static final int action_container = 2131296328;
    public static final int action_context_bar = 2131296329;
    public static final int action_custom_subject_dialog = 2131296330;
    public static final int action_delete_recording_dialog = 2131296331;
    public static final int action_delete_task_dialog = 2131296332;
    public static final int action_divider = 2131296333;
    /**
     * The twelve action_global_ names are adjacent, forming one unbroken block from 2131296334 to
     * 2131296345. A single range check over that span matches exactly these names, as long as
     * nothing new sorts into it.
     */
    public static final int action_global_add_task_notes = 2131296334;
    public static final int action_global_auth = 2131296335;
    public static final int action_global_camera_reader = 2131296336;
    public static final int action_global_contactMail = 2131296337;
    public static final int action_global_home = 2131296338;
    public static final int action_global_recorder = 2131296339;
    public static final int action_global_settings = 2131296340;
    public static final int action_global_signature = 2131296341;
    public static final int action_global_task_attachments = 2131296342;
    public static final int action_global_task_detail = 2131296343;
    public static final int action_global_task_history = 2131296344;
    public static final int action_global_task_notes = 2131296345;
    public static final int action_image = 2131296346;
    public static final int action_loading_dialog = 2131296347;
    public static final int action_menu_divider = 2131296348;
    public static final int action_menu_presenter = 2131296349;
    public static final int action_mode_bar = 2131296350;
    public static final int action_mode_bar_stub = 2131296351;
    public static final int action_mode_close_button = 2131296352;
    public static final int action_open_source = 2131296353;
    public static final int action_permissions_default_dialog = 2131296354;
    public static final int action_queue_task_dialog = 2131296355;
    /**
     * The tablet and non-tablet forms of the same recorder name are not neighbours. The text
     * tablet sorts below task (b below s), and both sort below to (a below o). So
     * action_recorder_tablet_to_group is 2131296358, while action_recorder_to_group is 2131296363:
     * five apart, with four names between them.
     */
    public static final int action_recorder_tablet_to_camera_photo = 2131296356;
    public static final int action_recorder_tablet_to_document_type = 2131296357;
    public static final int action_recorder_tablet_to_group = 2131296358;
    public static final int action_recorder_tablet_to_priority = 2131296359;
    public static final int action_recorder_task_attachment_dialog = 2131296360;
    public static final int action_recorder_to_camera_photo = 2131296361;
    public static final int action_recorder_to_document_type = 2131296362;
    public static final int action_recorder_to_group = 2131296363;
    public static final int action_recorder_to_priority = 2131296364;
    public static final int action_recovery_password_dialog = 2131296365;
    public static final int action_settings_to_about = 2131296366;
    public static final int action_settings_to_document_type = 2131296367;
    public static final int action_settings_to_group = 2131296368;
    public static final int action_settings_to_priority = 2131296369;
    public static final int action_settings_to_register_security_pin = 2131296370;
    public static final int action_settings_to_user_manual_list = 2131296371;
    public static final int action_subject_dialog = 2131296372;
    public static final int action_tablet_custom_subject_dialog = 2131296373;
    /**
     * action_tablet_custom_subject_dialog (2131296373) and action_custom_subject_dialog
     * (2131296330) differ only by an inserted word, yet they sit 43 values apart. Where a word
     * goes in a name decides its position, so related names cannot be paired by a fixed offset.
     */
    public static final int action_tablet_delete_recording_dialog = 2131296374;
    public static final int action_tablet_permissions_default_dialog = 2131296375;
    public static final int action_task_attachments_to_camera_photo = 2131296376;
    public static final int action_task_attachments_to_image_viewer = 2131296377;
    public static final int action_task_detail_to_confirm_approve_reject_dialog = 2131296378;
    public static final int action_task_detail_to_reject_document = 2131296379;
    public static final int action_task_detail_to_send_back_document_dialog = 2131296380;
    public static final int action_task_detail_to_task_editor = 2131296381;
    public static final int action_task_draft_dialog = 2131296382;
    public static final int action_task_editor_dialog = 2131296383;
    public static final int action_task_history_to_calendar = 2131296384;
    public static final int action_text = 2131296385;
    public static final int action_user_manual_list_to_pdf_viewer = 2131296386;
    public static final int action_warning_dialog = 2131296387;
    public static final int actions = 2131296388;
    public static final int activity_chooser_view_content = 2131296389;
    /**
     * add sorts ahead of addAttachmentButton and addNotesButton by the prefix rule.
     * addTaskNoteDialog closes the group because T (84) is above N (78).
     */
    public static final int add = 2131296390;
    public static final int addAttachmentButton = 2131296391;
    public static final int addNotesButton = 2131296392;
    public static final int addTaskNoteDialog = 2131296393;
    public static final int adjust_height = 2131296394;
    public static final int adjust_width = 2131296395;
    public static final int alertTitle = 2131296396;
    public static final int aligned = 2131296397;
    public static final int all = 2131296398;
    public static final int always = 2131296399;
    public static final int animateToEnd = 2131296400;
    public static final int animateToStart = 2131296401;
    public static final int appBarLayout = 2131296402;
    public static final int appIcon = 2131296403;
    public static final int appVersionTextView = 2131296404;
    public static final int app_bar_layout = 2131296405;
    /**
     * approveButton (2131296406) and rejectButton (2131297061) are constant variables with
     * distinct values, so both can appear as case labels in one switch. The strictly rising
     * numbering means no pair of names here can cause a duplicate-label compile error.
     */
    public static final int approveButton = 2131296406;
    public static final int asConfigured = 2131296407;
    public static final int async = 2131296408;
    /**
     * attachmentButton and its two Counter names (2131296409 to 2131296411) come before
     * attachmentsButton (2131296412) because B (66) sorts below s (115). The singular and plural
     * forms are therefore adjacent only by coincidence of what follows.
     */
    public static final int attachmentButton = 2131296409;
    public static final int attachmentButtonCounterContainer = 2131296410;
    public static final int attachmentButtonCounterTextView = 2131296411;
    public static final int attachmentsButton = 2131296412;
    public static final int attachmentsRecyclerView = 2131296413;
    public static final int attribute_input = 2131296414;
    public static final int attribute_name = 2131296415;
    public static final int attribute_submit = 2131296416;
    public static final int attribute_verified_tick = 2131296417;
    public static final int attribution = 2131296418;
    public static final int authBottomView = 2131296419;
    public static final int authFragment = 2131296420;
    public static final int auth_nav = 2131296421;
    public static final int author = 2131296422;
    public static final int auto = 2131296423;
    public static final int autoComplete = 2131296424;
    public static final int autoCompleteToEnd = 2131296425;
    public static final int autoCompleteToStart = 2131296426;
    public static final int automatic = 2131296427;
    public static final int avatar = 2131296428;
    /**
     * avatarView (2131296429), avatar_layout (2131296430) and avatar_view (2131296431) show the
     * capital-then-underscore ordering again. avatar alone leads at 2131296428.
     */
    public static final int avatarView = 2131296429;
    public static final int avatar_layout = 2131296430;
    public static final int avatar_view = 2131296431;
    public static final int background = 2131296432;
    public static final int backwardButton = 2131296433;
    public static final int barrier = 2131296434;
    public static final int baseline = 2131296435;
    public static final int beginOnFirstDraw = 2131296436;
    public static final int beginning = 2131296437;
    public static final int biometricButton = 2131296438;
    public static final int biometricContainer = 2131296439;
    public static final int birthTextInputEditText = 2131296440;
    public static final int birthTextInputLayout = 2131296441;
    public static final int blocking = 2131296442;
    public static final int bottom = 2131296443;
    public static final int bottomBar = 2131296444;
    public static final int bottomBarShadow = 2131296445;
    public static final int bottomSheetPreview = 2131296446;
    public static final int bottomSheetPreviewShadow = 2131296447;
    public static final int bottom_padding = 2131296448;
    public static final int bottom_to_top = 2131296449;
    public static final int bounce = 2131296450;
    public static final int bouncingAudioProgressBar = 2131296451;
    public static final int buttonAccept = 2131296452;
    public static final int buttonApplyFilter = 2131296453;
    public static final int buttonContactMailAction = 2131296454;
    public static final int buttonPanel = 2131296455;
    public static final int buttonReject = 2131296456;
    public static final int buttonScheduleFilter = 2131296457;
    public static final int buttonSearch = 2131296458;
    public static final int buttonSignatureAction = 2131296459;
    public static final int cache_measures = 2131296460;
    public static final int calendarButton = 2131296461;
    public static final int calendarCompleteButton = 2131296462;
    public static final int calendarFragment = 2131296463;
    public static final int calendarView = 2131296464;
    public static final int calendarViewContainer = 2131296465;
    public static final int cameraPhotoDialog = 2131296466;
    public static final int cameraPhotoFragment = 2131296467;
    public static final int cameraReaderButton = 2131296468;
    public static final int cameraReaderDialog = 2131296469;
    public static final int cameraView = 2131296470;
    public static final int cameraViewResult = 2131296471;
    public static final int cancel = 2131296472;
    /**
     * cancel leads at 2131296472. Then cancelButton, cancelRecordingButton and cancelSearchButton
     * come in capital-letter order, and only after them do cancel_action and cancel_button
     * (2131296476, 2131296477) appear. cancelButton and cancel_button are therefore four values
     * apart.
     */
    public static final int cancelButton = 2131296473;
    public static final int cancelRecordingButton = 2131296474;
    public static final int cancelSearchButton = 2131296475;
    public static final int cancel_action = 2131296476;
    public static final int cancel_button = 2131296477;
    public static final int cardView = 2131296478;
    public static final int cardViewSignature = 2131296479;
    public static final int card_links = 2131296480;
    public static final int card_list = 2131296481;
    public static final int cellLayout = 2131296482;
    public static final int cell_content = 2131296483;
    public static final int center = 2131296484;
    public static final int center_horizontal = 2131296485;
    public static final int center_vertical = 2131296486;
    public static final int chain = 2131296487;
    public static final int chains = 2131296488;
    public static final int chat_avatar_container = 2131296489;
    public static final int chat_full_body = 2131296490;
    public static final int chat_overlay_overflow_fade = 2131296491;
    public static final int chathead_avatar = 2131296492;
    public static final int chathead_root = 2131296493;
    public static final int chathead_text_body = 2131296494;
    public static final int chathead_text_container = 2131296495;
    public static final int chathead_text_header = 2131296496;
    public static final int checkbox = 2131296497;
    public static final int checked = 2131296498;
    public static final int chip = 2131296499;
    /**
     * chip1 to chip3 hold 2131296500 to 2131296502, after chip and before chip_group, because
     * digits sort below the underscore. With single-digit suffixes, chipN equals chip1 plus N
     * minus 1 for N from 1 to 3.
     */
    public static final int chip1 = 2131296500;
    public static final int chip2 = 2131296501;
    public static final int chip3 = 2131296502;
    public static final int chip_group = 2131296503;
    public static final int chronometer = 2131296504;
    public static final int circle_center = 2131296505;
    public static final int clear_search = 2131296506;
    public static final int clear_text = 2131296507;
    public static final int clip_horizontal = 2131296508;
    public static final int clip_vertical = 2131296509;
    public static final int clockwise = 2131296510;
    /**
     * closeButton (2131296511) and close_button (2131296512) are adjacent only because no name
     * sorts between a capital B and an underscore after close. Each is still a separate constant.
     */
    public static final int closeButton = 2131296511;
    public static final int close_button = 2131296512;
    public static final int collapseActionView = 2131296513;
    public static final int column = 2131296514;
    public static final int column_reverse = 2131296515;
    public static final int compose_action_button = 2131296516;
    public static final int composer_container = 2131296517;
    public static final int composer_edit_text_layout = 2131296518;
    public static final int composer_holder = 2131296519;
    public static final int composer_holder_divider = 2131296520;
    public static final int composer_input_icons_recycler_view = 2131296521;
    public static final int composer_input_view = 2131296522;
    public static final int composer_lower_border = 2131296523;
    public static final int composer_upper_border = 2131296524;
    public static final int composer_view_pager = 2131296525;
    public static final int configButton = 2131296526;
    public static final int confirmApproveRejectDialog = 2131296527;
    public static final int confirm_button = 2131296528;
    public static final int constraintLayoutContainer = 2131296529;
    public static final int constraintLayoutParentSchedule = 2131296530;
    public static final int constraintLayoutParentSearch = 2131296531;
    public static final int constraintLayoutSearch = 2131296532;
    public static final int constraint_layout = 2131296533;
    public static final int contactMailFragment = 2131296534;
    public static final int container = 2131296535;
    public static final int containerErrorView = 2131296536;
    public static final int containerWarningView = 2131296537;
    public static final int content = 2131296538;
    public static final int contentPanel = 2131296539;
    public static final int contentRichEditor = 2131296540;
    public static final int contentTextView = 2131296541;
    public static final int content_box = 2131296542;
    public static final int contiguous = 2131296543;
    public static final int continueAsTextView = 2131296544;
    public static final int conversation_coordinator = 2131296545;
    public static final int conversation_coordinator_layout = 2131296546;
    public static final int conversation_ended_label = 2131296547;
    public static final int conversation_fragment_root = 2131296548;
    public static final int conversation_list = 2131296549;
    public static final int conversations_list_root = 2131296550;
    public static final int coordinator = 2131296551;
    public static final int coordinatorContainer = 2131296552;
    public static final int cos = 2131296553;
    public static final int counterclockwise = 2131296554;
    public static final int createdAtTextView = 2131296555;
    public static final int custom = 2131296556;
    public static final int customPanel = 2131296557;
    public static final int customSubjectDialog = 2131296558;
    public static final int cut = 2131296559;
    public static final int dark = 2131296560;
    public static final int dateFilterView = 2131296561;
    public static final int date_picker_actions = 2131296562;
    public static final int decelerate = 2131296563;
    public static final int decelerateAndComplete = 2131296564;
    public static final int decor_content_parent = 2131296565;
    public static final int decorated_disabled = 2131296566;
    public static final int default_activity_button = 2131296567;
    public static final int defaults = 2131296568;
    public static final int deleteRecordingDialog = 2131296569;
    public static final int deleteTaskDialog = 2131296570;
    public static final int deltaRelative = 2131296571;
    public static final int dependency_ordering = 2131296572;
    public static final int description = 2131296573;
    public static final int descriptionTextView = 2131296574;
    public static final int design_bottom_sheet = 2131296575;
    public static final int design_menu_item_action_area = 2131296576;
    public static final int design_menu_item_action_area_stub = 2131296577;
    public static final int design_menu_item_text = 2131296578;
    public static final int design_navigation_view = 2131296579;
    public static final int dialog_button = 2131296580;
    public static final int dimensions = 2131296581;
    public static final int direct = 2131296582;
    public static final int disableHome = 2131296583;
    public static final int disablePostScroll = 2131296584;
    public static final int disableScroll = 2131296585;
    public static final int disabled_view = 2131296586;
    public static final int disjoint = 2131296587;
    public static final int dismiss = 2131296588;
    public static final int divider = 2131296589;
    public static final int documentSwipeRefreshLayout = 2131296590;
    public static final int documentTypeDialog = 2131296591;
    public static final int documentTypeRecyclerView = 2131296592;
    public static final int documentWebView = 2131296593;
    /**
     * dot1, dot2 and dot3 take consecutive values 2131296594 to 2131296596. With one-digit
     * suffixes, text order and numeric order agree, so dotN equals 2131296593 plus N for N from 1
     * to 3.
     */
    public static final int dot1 = 2131296594;
    public static final int dot2 = 2131296595;
    public static final int dot3 = 2131296596;
    public static final int draftTaskContainer = 2131296597;
    public static final int dragDown = 2131296598;
    public static final int dragEnd = 2131296599;
    public static final int dragLeft = 2131296600;
    public static final int dragRight = 2131296601;
    public static final int dragStart = 2131296602;
    public static final int dragUp = 2131296603;
    public static final int dropdown_menu = 2131296604;
    /**
     * easeIn (2131296605) precedes easeInOut (2131296606) by the prefix rule. Both precede easeOut
     * (2131296607) because I (73) is below O (79).
     */
    public static final int easeIn = 2131296605;
    public static final int easeInOut = 2131296606;
    public static final int easeOut = 2131296607;
    public static final int editController = 2131296608;
    public static final int editFabButton = 2131296609;
    public static final int editTextInputSearch = 2131296610;
    public static final int edit_query = 2131296611;
    public static final int elastic = 2131296612;
    public static final int emailTextInputEditText = 2131296613;
    public static final int emailTextInputLayout = 2131296614;
    public static final int empty_action_button = 2131296615;
    public static final int empty_text_subtitle = 2131296616;
    public static final int empty_text_title = 2131296617;
    public static final int empty_view_layout = 2131296618;
    public static final int end = 2131296619;
    public static final int endToStart = 2131296620;
    public static final int end_padder = 2131296621;
    public static final int enterAlways = 2131296622;
    public static final int enterAlwaysCollapsed = 2131296623;
    public static final int error_card_layout = 2131296624;
    public static final int error_layout_article = 2131296625;
    public static final int error_layout_conversation = 2131296626;
    public static final int error_layout_empty_screen = 2131296627;
    public static final int error_layout_home_screen = 2131296628;
    public static final int error_layout_inbox = 2131296629;
    public static final int error_layout_sheet = 2131296630;
    public static final int error_text = 2131296631;
    public static final int eulaFragment = 2131296632;
    public static final int event_name = 2131296633;
    public static final int exitUntilCollapsed = 2131296634;
    public static final int expand_activities_button = 2131296635;
    public static final int expand_arrow = 2131296636;
    public static final int expanded_fragment = 2131296637;
    public static final int expanded_menu = 2131296638;
    public static final int fabButton = 2131296639;
    public static final int fade = 2131296640;
    public static final int fileFormatView = 2131296641;
    public static final int fileNameTextView = 2131296642;
    public static final int fill = 2131296643;
    public static final int fill_horizontal = 2131296644;
    public static final int fill_vertical = 2131296645;
    public static final int filled = 2131296646;
    public static final int firstPinView = 2131296647;
    public static final int fitToContents = 2131296648;
    public static final int fixed = 2131296649;
    public static final int flag_view = 2131296650;
    public static final int flashlightButton = 2131296651;
    public static final int flex_end = 2131296652;
    public static final int flex_start = 2131296653;
    public static final int flip = 2131296654;
    public static final int floating = 2131296655;
    public static final int forever = 2131296656;
    public static final int forgotSecurityPinButton = 2131296657;
    public static final int forwardButton = 2131296658;
    /**
     * fragment_container (2131296659) directly precedes fragment_container_view_tag (2131296660),
     * the longer name that extends it.
     */
    public static final int fragment_container = 2131296659;
    public static final int fragment_container_view_tag = 2131296660;
    /**
     * The seven weekday names are spread through the list in alphabetical order: friday
     * 2131296661, monday 2131296897, saturday 2131297085, sunday 2131297195, thursday 2131297267,
     * tuesday 2131297310 and wednesday 2131297339. Their values are neither adjacent nor in
     * calendar order. Mapping a day to its constant takes an explicit lookup, not arithmetic from
     * any one of them.
     */
    public static final int friday = 2131296661;
    public static final int full_image = 2131296662;
    public static final int fullscreen_video_layout = 2131296663;
    public static final int gallery_content_layout = 2131296664;
    public static final int gallery_empty_view = 2131296665;
    public static final int gallery_expand_button = 2131296666;
    public static final int gallery_recycler_view = 2131296667;
    public static final int gallery_root_view = 2131296668;
    public static final int ghost_view = 2131296669;
    public static final int ghost_view_holder = 2131296670;
    public static final int glide_custom_view_target_tag = 2131296671;
    public static final int gone = 2131296672;
    public static final int graph = 2131296673;
    public static final int graph_wrap = 2131296674;
    public static final int groupDialog = 2131296675;
    public static final int group_divider = 2131296676;
    public static final int grouping = 2131296677;
    public static final int groups = 2131296678;
    public static final int groupsRecyclerView = 2131296679;
    public static final int guideline = 2131296680;
    public static final int hardware = 2131296681;
    public static final int header = 2131296682;
    public static final int headerDivider = 2131296683;
    public static final int headerTextView = 2131296684;
    public static final int header_title = 2131296685;
    public static final int header_view = 2131296686;
    public static final int height = 2131296687;
    public static final int hideable = 2131296688;
    public static final int home = 2131296689;
    public static final int homeAsUp = 2131296690;
    /**
     * homeCoordinatorLayout (2131296691), homeFragment (2131296692) and home_coordinator_layout
     * (2131296693) follow the capital-before-underscore order. The two coordinator names are
     * therefore not neighbours.
     */
    public static final int homeCoordinatorLayout = 2131296691;
    public static final int homeFragment = 2131296692;
    public static final int home_coordinator_layout = 2131296693;
    public static final int honorRequest = 2131296694;
    public static final int horizontal = 2131296695;
    public static final int icon = 2131296696;
    public static final int icon_frame = 2131296697;
    public static final int icon_group = 2131296698;
    public static final int icon_only = 2131296699;
    public static final int ifRoom = 2131296700;
    public static final int ignore = 2131296701;
    public static final int ignoreRequest = 2131296702;
    public static final int image = 2131296703;
    public static final int imageButtonCancel = 2131296704;
    public static final int imageButtonRotate = 2131296705;
    public static final int imageView = 2131296706;
    public static final int imageViewListType = 2131296707;
    public static final int imageViewNext = 2131296708;
    public static final int imageViewPrevious = 2131296709;
    public static final int imageViewSignaturePreview = 2131296710;
    public static final int imageViewSubjectType = 2131296711;
    public static final int imageViewerFragment = 2131296712;
    public static final int image_holder = 2131296713;
    public static final int inbox_fragment = 2131296714;
    public static final int inbox_layout = 2131296715;
    public static final int inbox_recycler_view = 2131296716;
    public static final int includeTextView = 2131296717;
    public static final int info = 2131296718;
    public static final int infoTextView = 2131296719;
    public static final int innerContainer = 2131296720;
    public static final int input = 2131296721;
    public static final int input_icon_image_view = 2131296722;
    public static final int input_text = 2131296723;
    public static final int insertRecordingButton = 2131296724;
    public static final int insertTextView = 2131296725;
    /**
     * From here, 91 consecutive names share one prefix and take the unbroken values 2131296726 to
     * 2131296816. Any name in this run can be recognized with one range check. Its value is
     * 2131296726 plus the number of run members above it, for example 2131296726 + 90 = 2131296816
     * for the last one.
     */
    public static final int intercom_article_close = 2131296726;
    public static final int intercom_article_close_background = 2131296727;
    public static final int intercom_article_error = 2131296728;
    public static final int intercom_article_retry = 2131296729;
    public static final int intercom_article_webview_root = 2131296730;
    public static final int intercom_author_avatar = 2131296731;
    public static final int intercom_avatar_spacer = 2131296732;
    public static final int intercom_bio_icon = 2131296733;
    public static final int intercom_bottom_spacer = 2131296734;
    public static final int intercom_bubble = 2131296735;
    public static final int intercom_carousel_action_layout = 2131296736;
    public static final int intercom_carousel_close_container = 2131296737;
    public static final int intercom_carousel_content_container = 2131296738;
    public static final int intercom_carousel_fragment_root = 2131296739;
    public static final int intercom_carousel_gradient = 2131296740;
    public static final int intercom_carousel_root = 2131296741;
    public static final int intercom_carousel_scroll_view = 2131296742;
    public static final int intercom_close = 2131296743;
    public static final int intercom_close_background = 2131296744;
    public static final int intercom_collapsing_bio = 2131296745;
    public static final int intercom_collapsing_bio_layout = 2131296746;
    public static final int intercom_collapsing_location = 2131296747;
    public static final int intercom_collapsing_location_layout = 2131296748;
    public static final int intercom_collapsing_office_hours = 2131296749;
    public static final int intercom_collapsing_role = 2131296750;
    public static final int intercom_collapsing_role_layout = 2131296751;
    public static final int intercom_collapsing_subtitle = 2131296752;
    /**
     * The three numbered avatar names here, and the numbered name and teammate avatar triples that
     * follow, each hold three consecutive values. Their single-digit suffixes keep numeric order,
     * so the first of each triple plus N minus 1 gives entry N.
     */
    public static final int intercom_collapsing_team_avatar1 = 2131296753;
    public static final int intercom_collapsing_team_avatar2 = 2131296754;
    public static final int intercom_collapsing_team_avatar3 = 2131296755;
    public static final int intercom_collapsing_team_bio = 2131296756;
    public static final int intercom_collapsing_team_name_1 = 2131296757;
    public static final int intercom_collapsing_team_name_2 = 2131296758;
    public static final int intercom_collapsing_team_name_3 = 2131296759;
    public static final int intercom_collapsing_teammate_active_state = 2131296760;
    public static final int intercom_collapsing_teammate_avatar1 = 2131296761;
    public static final int intercom_collapsing_teammate_avatar2 = 2131296762;
    public static final int intercom_collapsing_teammate_avatar3 = 2131296763;
    public static final int intercom_collapsing_title = 2131296764;
    public static final int intercom_collapsing_title_name_only = 2131296765;
    public static final int intercom_container_card_title = 2131296766;
    public static final int intercom_container_fade_view = 2131296767;
    public static final int intercom_group_avatar_holder = 2131296768;
    public static final int intercom_group_conversations_banner = 2131296769;
    public static final int intercom_group_conversations_banner_title = 2131296770;
    public static final int intercom_help_center_webview = 2131296771;
    public static final int intercom_home_close_container = 2131296772;
    public static final int intercom_home_link_container = 2131296773;
    public static final int intercom_home_link_shadow = 2131296774;
    public static final int intercom_inbox_content = 2131296775;
    public static final int intercom_inbox_row_layout = 2131296776;
    public static final int intercom_left_item_layout = 2131296777;
    public static final int intercom_link = 2131296778;
    public static final int intercom_location_icon = 2131296779;
    public static final int intercom_message_summary = 2131296780;
    public static final int intercom_messenger_card_webview = 2131296781;
    public static final int intercom_overlay_root = 2131296782;
    public static final int intercom_page_navigation_layout = 2131296783;
    public static final int intercom_rating_options_layout = 2131296784;
    public static final int intercom_rating_tell_us_more_button = 2131296785;
    public static final int intercom_reply_options = 2131296786;
    public static final int intercom_role_icon = 2131296787;
    public static final int intercom_sheet_webview = 2131296788;
    public static final int intercom_state_container = 2131296789;
    /**
     * Names ending in team_ come before those with teammate, since after team the underscore (95)
     * is below m (109). This gives team_profile 2131296790, team_profiles_layout 2131296791, then
     * the teammate names from 2131296792.
     */
    public static final int intercom_team_profile = 2131296790;
    public static final int intercom_team_profiles_layout = 2131296791;
    public static final int intercom_teammate_group_separator = 2131296792;
    public static final int intercom_teammate_profile_container_view = 2131296793;
    public static final int intercom_temporary_message = 2131296794;
    public static final int intercom_temporary_message_image = 2131296795;
    public static final int intercom_time_stamp = 2131296796;
    public static final int intercom_toolbar = 2131296797;
    public static final int intercom_toolbar_avatar = 2131296798;
    public static final int intercom_toolbar_avatar_active_state = 2131296799;
    public static final int intercom_toolbar_close = 2131296800;
    public static final int intercom_toolbar_divider = 2131296801;
    public static final int intercom_toolbar_greeting = 2131296802;
    public static final int intercom_toolbar_inbox = 2131296803;
    public static final int intercom_toolbar_intro = 2131296804;
    public static final int intercom_toolbar_logo = 2131296805;
    public static final int intercom_toolbar_subtitle = 2131296806;
    public static final int intercom_toolbar_title = 2131296807;
    public static final int intercom_toolbar_title_container = 2131296808;
    public static final int intercom_unread_dot = 2131296809;
    public static final int intercom_user_name = 2131296810;
    public static final int intercom_video_thumbnail = 2131296811;
    public static final int intercom_video_thumbnail_play_button = 2131296812;
    public static final int intercom_view_pager = 2131296813;
    public static final int intercom_webview_article = 2131296814;
    public static final int intercom_you_rated_image_view = 2131296815;
    public static final int intercom_you_rated_layout = 2131296816;
    /**
     * invisible follows the whole shared-prefix run because, after in, the letter v (118) is above
     * t (116).
     */
    public static final int invisible = 2131296817;
    public static final int inward = 2131296818;
    public static final int italic = 2131296819;
    public static final int item = 2131296820;
    public static final int item_touch_helper_previous_elevation = 2131296821;
    public static final int jumpToEnd = 2131296822;
    public static final int jumpToStart = 2131296823;
    public static final int keyTextView = 2131296824;
    public static final int labelGroup = 2131296825;
    public static final int labeled = 2131296826;
    public static final int largeLabel = 2131296827;
    public static final int launcher_badge_count = 2131296828;
    public static final int launcher_icon = 2131296829;
    public static final int launcher_root = 2131296830;
    public static final int layout = 2131296831;
    /**
     * left (2131296832), leftTextView (2131296833), leftToRight (2131296834) and left_to_right
     * (2131296835) are four distinct constants. leftToRight and left_to_right differ only in
     * spelling style but are separate numbers.
     */
    public static final int left = 2131296832;
    public static final int leftTextView = 2131296833;
    public static final int leftToRight = 2131296834;
    public static final int left_to_right = 2131296835;
    public static final int light = 2131296836;
    public static final int lightbox_button_layout = 2131296837;
    public static final int lightbox_close_button = 2131296838;
    public static final int lightbox_image = 2131296839;
    public static final int lightbox_send_button = 2131296840;
    public static final int line = 2131296841;
    /**
     * line (2131296841) is followed by line1 and line3 and only then by linear (2131296844),
     * because digits sort below lowercase letters.
     */
    public static final int line1 = 2131296842;
    public static final int line3 = 2131296843;
    public static final int linear = 2131296844;
    public static final int link_composer_container = 2131296845;
    public static final int link_container = 2131296846;
    public static final int link_root = 2131296847;
    public static final int link_title_bar = 2131296848;
    public static final int link_view = 2131296849;
    public static final int linkedin_button = 2131296850;
    public static final int listMode = 2131296851;
    public static final int listTypeDivider = 2131296852;
    public static final int list_item = 2131296853;
    public static final int loadingDialog = 2131296854;
    public static final int loadingTextView = 2131296855;
    public static final int loading_layout = 2131296856;
    public static final int loading_view = 2131296857;
    public static final int lockIconView = 2131296858;
    public static final int lockView = 2131296859;
    public static final int logo = 2131296860;
    public static final int logout_frame = 2131296861;
    public static final int lottie_layer_name = 2131296862;
    public static final int masked = 2131296863;
    public static final int match_parent = 2131296864;
    public static final int material_clock_display = 2131296865;
    public static final int material_clock_face = 2131296866;
    public static final int material_clock_hand = 2131296867;
    public static final int material_clock_period_am_button = 2131296868;
    public static final int material_clock_period_pm_button = 2131296869;
    public static final int material_clock_period_toggle = 2131296870;
    public static final int material_hour_text_input = 2131296871;
    public static final int material_hour_tv = 2131296872;
    public static final int material_label = 2131296873;
    public static final int material_minute_text_input = 2131296874;
    public static final int material_minute_tv = 2131296875;
    public static final int material_textinput_timepicker = 2131296876;
    public static final int material_timepicker_cancel_button = 2131296877;
    public static final int material_timepicker_container = 2131296878;
    public static final int material_timepicker_edit_text = 2131296879;
    public static final int material_timepicker_mode_button = 2131296880;
    public static final int material_timepicker_ok_button = 2131296881;
    public static final int material_timepicker_view = 2131296882;
    public static final int material_value_index = 2131296883;
    public static final int mcv_pager = 2131296884;
    public static final int media_actions = 2131296885;
    public static final int medicalRegisterNumberTextInputEditText = 2131296886;
    public static final int medicalRegisterNumberTextInputLayout = 2131296887;
    public static final int menuDeleteSecurityPin = 2131296888;
    public static final int menuTitle = 2131296889;
    public static final int message = 2131296890;
    public static final int messenger_card_layout = 2131296891;
    public static final int messenger_container = 2131296892;
    public static final int metadata = 2131296893;
    public static final int middle = 2131296894;
    public static final int mini = 2131296895;
    public static final int miscImage = 2131296896;
    public static final int monday = 2131296897;
    public static final int month = 2131296898;
    public static final int month_grid = 2131296899;
    public static final int month_name = 2131296900;
    public static final int month_navigation_bar = 2131296901;
    public static final int month_navigation_fragment_toggle = 2131296902;
    public static final int month_navigation_next = 2131296903;
    public static final int month_navigation_previous = 2131296904;
    public static final int month_title = 2131296905;
    public static final int motion_base = 2131296906;
    public static final int mtrl_anchor_parent = 2131296907;
    public static final int mtrl_calendar_day_selector_frame = 2131296908;
    public static final int mtrl_calendar_days_of_week = 2131296909;
    public static final int mtrl_calendar_frame = 2131296910;
    public static final int mtrl_calendar_main_pane = 2131296911;
    public static final int mtrl_calendar_months = 2131296912;
    public static final int mtrl_calendar_selection_frame = 2131296913;
    public static final int mtrl_calendar_text_input_frame = 2131296914;
    public static final int mtrl_calendar_year_selector_frame = 2131296915;
    public static final int mtrl_card_checked_layer_id = 2131296916;
    public static final int mtrl_child_content_container = 2131296917;
    public static final int mtrl_internal_children_alpha_tag = 2131296918;
    public static final int mtrl_motion_snapshot_view = 2131296919;
    public static final int mtrl_picker_fullscreen = 2131296920;
    public static final int mtrl_picker_header = 2131296921;
    public static final int mtrl_picker_header_selection_text = 2131296922;
    public static final int mtrl_picker_header_title_and_selection = 2131296923;
    public static final int mtrl_picker_header_toggle = 2131296924;
    public static final int mtrl_picker_text_input_date = 2131296925;
    public static final int mtrl_picker_text_input_range_end = 2131296926;
    public static final int mtrl_picker_text_input_range_start = 2131296927;
    public static final int mtrl_picker_title_text = 2131296928;
    public static final int mtrl_view_tag_bottom_padding = 2131296929;
    public static final int multi_attribute_label = 2131296930;
    public static final int multiple = 2131296931;
    public static final int multiply = 2131296932;
    public static final int nameTextInputEditText = 2131296933;
    public static final int nameTextInputLayout = 2131296934;
    /**
     * navHost (2131296935) and navHostRecorder (2131296936) come before every nav_ name, because
     * uppercase H sorts below the underscore.
     */
    public static final int navHost = 2131296935;
    public static final int navHostRecorder = 2131296936;
    public static final int nav_controller_view_tag = 2131296937;
    public static final int nav_host_fragment_container = 2131296938;
    public static final int nav_main = 2131296939;
    public static final int nav_recorder = 2131296940;
    public static final int nav_recorder_tablet = 2131296941;
    public static final int nav_settings = 2131296942;
    public static final int nav_task_attachments = 2131296943;
    public static final int nav_task_detail = 2131296944;
    public static final int nav_task_history = 2131296945;
    public static final int navigation_header_container = 2131296946;
    public static final int never = 2131296947;
    public static final int newSubjectButton = 2131296948;
    public static final int new_conversation_button = 2131296949;
    public static final int new_conversation_card_layout = 2131296950;
    public static final int new_conversation_container = 2131296951;
    /**
     * noScroll (2131296954) lies between no (2131296953) and none (2131296955), because uppercase
     * S (83) sorts below lowercase n (110). Insertion position therefore depends on letter case,
     * not just spelling.
     */
    public static final int next = 2131296952;
    public static final int no = 2131296953;
    public static final int noScroll = 2131296954;
    public static final int none = 2131296955;
    public static final int normal = 2131296956;
    public static final int note_composer_container = 2131296957;
    public static final int note_layout = 2131296958;
    public static final int note_touch_target = 2131296959;
    public static final int note_view = 2131296960;
    public static final int notesButton = 2131296961;
    public static final int notesButtonCounterContainer = 2131296962;
    public static final int notesButtonCounterTextView = 2131296963;
    public static final int notesView = 2131296964;
    public static final int notification_background = 2131296965;
    public static final int notification_main_column = 2131296966;
    public static final int notification_main_column_container = 2131296967;
    public static final int notification_pill = 2131296968;
    public static final int notification_root = 2131296969;
    public static final int nowrap = 2131296970;
    /**
     * off (2131296971) and on (2131296978) are seven apart, with the names beginning office and
     * offline between them. Nothing here ties the pair together numerically.
     */
    public static final int off = 2131296971;
    public static final int office_hours = 2131296972;
    public static final int offlineModeImageView = 2131296973;
    public static final int offlineModeTextView = 2131296974;
    public static final int offlineModeView = 2131296975;
    public static final int okButton = 2131296976;
    public static final int oldRecorderFragment = 2131296977;
    public static final int on = 2131296978;
    public static final int openCameraButton = 2131296979;
    public static final int openSourceFragment = 2131296980;
    public static final int other_months = 2131296981;
    public static final int out_of_range = 2131296982;
    public static final int outline = 2131296983;
    public static final int outward = 2131296984;
    public static final int overwriteRecordingButton = 2131296985;
    public static final int overwriteTextView = 2131296986;
    public static final int packed = 2131296987;
    public static final int parallax = 2131296988;
    public static final int parent = 2131296989;
    public static final int parentPanel = 2131296990;
    public static final int parentRelative = 2131296991;
    public static final int parent_matrix = 2131296992;
    public static final int passwordTextInputEditText = 2131296993;
    public static final int passwordTextInputLayout = 2131296994;
    public static final int password_toggle = 2131296995;
    public static final int path = 2131296996;
    public static final int pathRelative = 2131296997;
    public static final int pdfView = 2131296998;
    public static final int pdfViewerFragment = 2131296999;
    /**
     * peekHeight holds 2131297000, which is the base plus 744, so 744 names precede it. This is a
     * mid-list spot check of the base-plus-position rule.
     */
    public static final int peekHeight = 2131297000;
    public static final int percent = 2131297001;
    public static final int percentageTextView = 2131297002;
    public static final int permissionsDefaultDialog = 2131297003;
    public static final int pin = 2131297004;
    public static final int pinView = 2131297005;
    public static final int placeholderView = 2131297006;
    public static final int playPause = 2131297007;
    public static final int playPauseButton = 2131297008;
    public static final int playPauseRecord = 2131297009;
    public static final int playPauseRecordButton = 2131297010;
    public static final int position = 2131297011;
    public static final int postLayout = 2131297012;
    public static final int post_container = 2131297013;
    public static final int post_touch_target = 2131297014;
    public static final int post_view = 2131297015;
    public static final int preview_avatar = 2131297016;
    public static final int preview_name = 2131297017;
    public static final int preview_summary = 2131297018;
    public static final int previous = 2131297019;
    public static final int priorityButton = 2131297020;
    public static final int priorityDialog = 2131297021;
    public static final int profile_toolbar = 2131297022;
    public static final int profile_toolbar_coordinator = 2131297023;
    /**
     * progressBar and its three capitalized extensions (2131297024 to 2131297027), then
     * progressView (2131297028), all come before progress_bar (2131297029). progress_circular and
     * progress_horizontal follow it in lowercase order.
     */
    public static final int progressBar = 2131297024;
    public static final int progressBarLoading = 2131297025;
    public static final int progressBarSchedule = 2131297026;
    public static final int progressBarSearch = 2131297027;
    public static final int progressView = 2131297028;
    public static final int progress_bar = 2131297029;
    public static final int progress_circular = 2131297030;
    public static final int progress_horizontal = 2131297031;
    public static final int prompt_text = 2131297032;
    public static final int queueTaskDialog = 2131297033;
    public static final int quick_reply_layout = 2131297034;
    public static final int radial = 2131297035;
    public static final int radio = 2131297036;
    public static final int range = 2131297037;
    public static final int rate_your_conversation_text_view = 2131297038;
    public static final int ratio = 2131297039;
    public static final int reaction_input_view = 2131297040;
    public static final int reaction_text = 2131297041;
    public static final int reasonTextInputEditText = 2131297042;
    public static final int recent_conversation_card_layout = 2131297043;
    public static final int recent_conversation_header = 2131297044;
    public static final int recorderCoordinatorLayout = 2131297045;
    public static final int recorderFragment = 2131297046;
    public static final int recorderFragmentRoot = 2131297047;
    public static final int recorderTabletFragment = 2131297048;
    public static final int recorderTaskAttachmentDialog = 2131297049;
    public static final int recorderTitle = 2131297050;
    public static final int recorderViewContainer = 2131297051;
    public static final int recoveryPassword = 2131297052;
    public static final int recoveryPasswordButton = 2131297053;
    public static final int recoveryPasswordDialog = 2131297054;
    public static final int rectangle = 2131297055;
    public static final int rectangles = 2131297056;
    /**
     * recyclerView (2131297057) and recycler_view (2131297058) are adjacent but distinct. Matching
     * on one never matches the other.
     */
    public static final int recyclerView = 2131297057;
    public static final int recycler_view = 2131297058;
    public static final int refreshButton = 2131297059;
    public static final int registerSecurityPinFragment = 2131297060;
    public static final int rejectButton = 2131297061;
    public static final int rejectDocumentDialog = 2131297062;
    public static final int relativeLayoutListType = 2131297063;
    public static final int relativeLayoutSubjectType = 2131297064;
    public static final int reload_button = 2131297065;
    public static final int reply_options = 2131297066;
    public static final int restart = 2131297067;
    public static final int reverse = 2131297068;
    public static final int reverseSawtooth = 2131297069;
    public static final int richTextEditor = 2131297070;
    public static final int richTextEditorLinearLayout = 2131297071;
    /**
     * The right names follow the same pattern as the left ones. Because right_icon and right_side
     * sit between rightToLeft (2131297074) and right_to_left (2131297077), the two rightward
     * spellings are three apart, whereas the leftward pair is adjacent.
     */
    public static final int right = 2131297072;
    public static final int rightTextView = 2131297073;
    public static final int rightToLeft = 2131297074;
    public static final int right_icon = 2131297075;
    public static final int right_side = 2131297076;
    public static final int right_to_left = 2131297077;
    public static final int root = 2131297078;
    public static final int rootCoordinatorLayout = 2131297079;
    public static final int root_view = 2131297080;
    public static final int rounded = 2131297081;
    public static final int row = 2131297082;
    public static final int row_index_key = 2131297083;
    public static final int row_reverse = 2131297084;
    public static final int saturday = 2131297085;
    public static final int saveButton = 2131297086;
    public static final int saveProgressBar = 2131297087;
    public static final int save_non_transition_alpha = 2131297088;
    public static final int save_overlay_view = 2131297089;
    public static final int sawtooth = 2131297090;
    public static final int scale = 2131297091;
    public static final int scheduleRecyclerView = 2131297092;
    public static final int scheduleSwipeRefreshLayout = 2131297093;
    public static final int screen = 2131297094;
    public static final int scroll = 2131297095;
    public static final int scrollIndicatorDown = 2131297096;
    public static final int scrollIndicatorUp = 2131297097;
    /**
     * scrollView (2131297098) and scrollViewShadow (2131297099) precede scroll_view (2131297100).
     * scrollable (2131297101) comes after scroll_view because the underscore sorts below a.
     */
    public static final int scrollView = 2131297098;
    public static final int scrollViewShadow = 2131297099;
    public static final int scroll_view = 2131297100;
    public static final int scrollable = 2131297101;
    /**
     * searchButton (2131297102) sorts before the search_ names by capital-letter order, while
     * search_button lands at 2131297109. The two spellings are seven values apart.
     */
    public static final int searchButton = 2131297102;
    public static final int searchEditText = 2131297103;
    public static final int searchProgressBar = 2131297104;
    public static final int searchRecyclerView = 2131297105;
    public static final int searchSwipeRefreshLayout = 2131297106;
    public static final int search_badge = 2131297107;
    public static final int search_bar = 2131297108;
    public static final int search_button = 2131297109;
    public static final int search_close_btn = 2131297110;
    public static final int search_edit_frame = 2131297111;
    public static final int search_go_btn = 2131297112;
    public static final int search_mag_icon = 2131297113;
    public static final int search_plate = 2131297114;
    public static final int search_src_text = 2131297115;
    public static final int search_voice_btn = 2131297116;
    public static final int secondPinView = 2131297117;
    public static final int see_previous = 2131297118;
    /**
     * seekBar (2131297119) and seekBarContainer (2131297120) precede seekbar (2131297121) and
     * seekbar_value (2131297122), because uppercase B sorts below lowercase b. The two casings are
     * distinct constants.
     */
    public static final int seekBar = 2131297119;
    public static final int seekBarContainer = 2131297120;
    public static final int seekbar = 2131297121;
    public static final int seekbar_value = 2131297122;
    public static final int select_dialog_listview = 2131297123;
    public static final int selected = 2131297124;
    public static final int selection_type = 2131297125;
    public static final int send = 2131297126;
    public static final int sendBackButton = 2131297127;
    public static final int sendBackDocumentDialog = 2131297128;
    public static final int send_button = 2131297129;
    public static final int send_button_fading_background = 2131297130;
    public static final int setting_description = 2131297131;
    public static final int setting_selected = 2131297132;
    public static final int setting_title = 2131297133;
    public static final int settingsFragment = 2131297134;
    public static final int settingsRecyclerView = 2131297135;
    public static final int settingsToolbar = 2131297136;
    public static final int shadowView = 2131297137;
    public static final int sheet_root = 2131297138;
    public static final int sheet_view = 2131297139;
    public static final int shortcut = 2131297140;
    public static final int showCustom = 2131297141;
    public static final int showHome = 2131297142;
    public static final int showTitle = 2131297143;
    public static final int signatureFragment = 2131297144;
    public static final int signaturePad = 2131297145;
    public static final int sin = 2131297146;
    public static final int single = 2131297147;
    public static final int skipCollapsed = 2131297148;
    public static final int slide = 2131297149;
    public static final int smallLabel = 2131297150;
    public static final int snackbar_action = 2131297151;
    public static final int snackbar_text = 2131297152;
    public static final int snap = 2131297153;
    public static final int snapMargins = 2131297154;
    public static final int snapToEndButton = 2131297155;
    public static final int snapToStartButton = 2131297156;
    public static final int snapshotImageView = 2131297157;
    public static final int social_button_layout = 2131297158;
    public static final int software = 2131297159;
    public static final int space_around = 2131297160;
    public static final int space_between = 2131297161;
    public static final int space_evenly = 2131297162;
    public static final int spacer = 2131297163;
    public static final int spinner = 2131297164;
    public static final int spline = 2131297165;
    public static final int split_action_bar = 2131297166;
    public static final int spread = 2131297167;
    public static final int spread_inside = 2131297168;
    public static final int square = 2131297169;
    public static final int src_atop = 2131297170;
    public static final int src_in = 2131297171;
    public static final int src_over = 2131297172;
    public static final int standard = 2131297173;
    public static final int start = 2131297174;
    public static final int startHorizontal = 2131297175;
    public static final int startRecordingButton = 2131297176;
    public static final int startToEnd = 2131297177;
    public static final int startVertical = 2131297178;
    public static final int startViewView = 2131297179;
    public static final int staticLayout = 2131297180;
    public static final int staticPostLayout = 2131297181;
    public static final int statusTextView = 2131297182;
    public static final int status_bar_latest_event_content = 2131297183;
    public static final int stop = 2131297184;
    public static final int stopRecordingButton = 2131297185;
    public static final int stretch = 2131297186;
    public static final int stubView = 2131297187;
    public static final int subjectDialog = 2131297188;
    public static final int subjectSelectedView = 2131297189;
    public static final int subjectStatus = 2131297190;
    public static final int subjectTitle = 2131297191;
    public static final int subjectTypeTypeDivider = 2131297192;
    public static final int submenuarrow = 2131297193;
    public static final int submit_area = 2131297194;
    public static final int sunday = 2131297195;
    public static final int swipeRefreshLayout = 2131297196;
    public static final int switchWidget = 2131297197;
    public static final int switch_button = 2131297198;
    public static final int tabLayout = 2131297199;
    public static final int tabMode = 2131297200;
    /**
     * The eight tag_ names take the unbroken values 2131297201 to 2131297208, so one range check
     * over that span matches exactly them.
     */
    public static final int tag_accessibility_actions = 2131297201;
    public static final int tag_accessibility_clickable_spans = 2131297202;
    public static final int tag_accessibility_heading = 2131297203;
    public static final int tag_accessibility_pane_title = 2131297204;
    public static final int tag_screen_reader_focusable = 2131297205;
    public static final int tag_transition_group = 2131297206;
    public static final int tag_unhandled_key_event_manager = 2131297207;
    public static final int tag_unhandled_key_listeners = 2131297208;
    public static final int takePhotoButton = 2131297209;
    public static final int taskAdapterRoot = 2131297210;
    public static final int taskAttachmentsFragment = 2131297211;
    public static final int taskDetailFragment = 2131297212;
    public static final int taskDraftDialog = 2131297213;
    public static final int taskEditorDialog = 2131297214;
    public static final int taskEditorFragment = 2131297215;
    public static final int taskEditorRecyclerView = 2131297216;
    public static final int taskEditorRoot = 2131297217;
    public static final int taskHistoryButton = 2131297218;
    public static final int taskHistoryFragment = 2131297219;
    public static final int taskHistoryProgressBar = 2131297220;
    public static final int taskHistoryRecyclerView = 2131297221;
    public static final int taskNotesEditText = 2131297222;
    public static final int taskNotesFragment = 2131297223;
    public static final int taskNotesProgressBar = 2131297224;
    public static final int taskNotesRecyclerView = 2131297225;
    public static final int team_wallpaper_image = 2131297226;
    public static final int teammate_wallpaper_image = 2131297227;
    /**
     * The four test_ names hold consecutive values 2131297228 to 2131297231, with checkbox ahead
     * of radiobutton and android ahead of app in each pair.
     */
    public static final int test_checkbox_android_button_tint = 2131297228;
    public static final int test_checkbox_app_button_tint = 2131297229;
    public static final int test_radiobutton_android_button_tint = 2131297230;
    public static final int test_radiobutton_app_button_tint = 2131297231;
    /**
     * text (2131297232) precedes text2 (2131297233), and both precede textEnd (2131297234),
     * because the digit 2 sorts below every letter.
     */
    public static final int text = 2131297232;
    public static final int text2 = 2131297233;
    public static final int textEnd = 2131297234;
    public static final int textInputEditText = 2131297235;
    public static final int textInputEditTextContactMail = 2131297236;
    public static final int textInputLayoutContactMail = 2131297237;
    public static final int textSpacerNoButtons = 2131297238;
    public static final int textSpacerNoTitle = 2131297239;
    public static final int textStart = 2131297240;
    public static final int textTop = 2131297241;
    public static final int textViewClear = 2131297242;
    public static final int textViewClose = 2131297243;
    public static final int textViewContactMailLabel = 2131297244;
    public static final int textViewDateDisplay = 2131297245;
    public static final int textViewListType = 2131297246;
    public static final int textViewListTypeValue = 2131297247;
    public static final int textViewScheduleEmpty = 2131297248;
    public static final int textViewSearchEmpty = 2131297249;
    public static final int textViewSignatureClear = 2131297250;
    public static final int textViewSignatureLabel = 2131297251;
    public static final int textViewSubjectType = 2131297252;
    public static final int textViewSubjectTypeValue = 2131297253;
    public static final int textViewTitle = 2131297254;
    public static final int textViewUserManualTitle = 2131297255;
    public static final int textViewUserManualUpdateAt = 2131297256;
    /**
     * The order textView..., then text_input_..., then textinput_... follows from V (86) being
     * below the underscore (95), which is below i (105). textViewUserManualUpdateAt (2131297256)
     * is directly followed by text_input_end_icon (2131297257).
     */
    public static final int text_input_end_icon = 2131297257;
    public static final int text_input_error_icon = 2131297258;
    public static final int text_input_start_icon = 2131297259;
    public static final int textinput_counter = 2131297260;
    public static final int textinput_error = 2131297261;
    public static final int textinput_helper_text = 2131297262;
    public static final int textinput_placeholder = 2131297263;
    public static final int textinput_prefix_text = 2131297264;
    public static final int textinput_suffix_text = 2131297265;
    public static final int thumbnail = 2131297266;
    public static final int thursday = 2131297267;
    public static final int time = 2131297268;
    public static final int timeCount = 2131297269;
    public static final int timeTextView = 2131297270;
    public static final int timelineView = 2131297271;
    public static final int timelineViewContainer = 2131297272;
    public static final int title = 2131297273;
    public static final int titleAboveFabButton = 2131297274;
    public static final int titleDividerNoCustom = 2131297275;
    public static final int titleFirstPinView = 2131297276;
    public static final int titleNumber = 2131297277;
    public static final int titleSecondPinView = 2131297278;
    public static final int titleTextView = 2131297279;
    public static final int titleView = 2131297280;
    public static final int title_bar_text = 2131297281;
    public static final int title_template = 2131297282;
    public static final int toggle = 2131297283;
    public static final int togglePassword = 2131297284;
    /**
     * toolbar (2131297285) is followed by toolbarShadow and toolbarTitle, then the four toolbar_
     * names up to 2131297291. toolbarShadow and toolbar_shadow sit four apart, and so do
     * toolbarTitle and toolbar_title.
     */
    public static final int toolbar = 2131297285;
    public static final int toolbarShadow = 2131297286;
    public static final int toolbarTitle = 2131297287;
    public static final int toolbar_content_container = 2131297288;
    public static final int toolbar_progress_bar = 2131297289;
    public static final int toolbar_shadow = 2131297290;
    public static final int toolbar_title = 2131297291;
    /**
     * The lowercase top (2131297292) is a different identifier from TOP_END and TOP_START at the
     * head of the list. Case alone separates them by over a thousand values.
     */
    public static final int top = 2131297292;
    public static final int topBarShadow = 2131297293;
    public static final int topPanel = 2131297294;
    public static final int top_border = 2131297295;
    public static final int top_padding = 2131297296;
    public static final int top_to_bottom = 2131297297;
    public static final int touch_outside = 2131297298;
    public static final int tproLogo = 2131297299;
    public static final int transitionToEnd = 2131297300;
    public static final int transitionToStart = 2131297301;
    public static final int transition_current_scene = 2131297302;
    public static final int transition_layout_save = 2131297303;
    public static final int transition_position = 2131297304;
    public static final int transition_scene_layoutid_cache = 2131297305;
    public static final int transition_transform = 2131297306;
    public static final int triangle = 2131297307;
    public static final int tryAgainButton = 2131297308;
    public static final int tryAgainFakeButton = 2131297309;
    public static final int tuesday = 2131297310;
    public static final int tv_content = 2131297311;
    public static final int tv_dismiss = 2131297312;
    public static final int tv_skip = 2131297313;
    public static final int tv_title = 2131297314;
    public static final int twitter_button = 2131297315;
    public static final int unchecked = 2131297316;
    public static final int uniform = 2131297317;
    public static final int unlabeled = 2131297318;
    public static final int up = 2131297319;
    public static final int updated = 2131297320;
    public static final int uploadTaskButton = 2131297321;
    public static final int useLogo = 2131297322;
    public static final int userManualListFragment = 2131297323;
    public static final int userManualRecyclerView = 2131297324;
    public static final int valueTextView = 2131297325;
    public static final int vertical = 2131297326;
    public static final int video_view = 2131297327;
    public static final int video_view_overlay = 2131297328;
    public static final int viewPager = 2131297329;
    public static final int view_offset_helper = 2131297330;
    public static final int visible = 2131297331;
    public static final int visible_removing_fragment_view_tag = 2131297332;
    public static final int wallpaper_image = 2131297333;
    public static final int warningDialog = 2131297334;
    public static final int warningTextView = 2131297335;
    public static final int warningView = 2131297336;
    public static final int waves = 2131297337;
    public static final int webView = 2131297338;
    public static final int wednesday = 2131297339;
    /**
     * week (2131297340) and month (2131296898) are unrelated positions in the sorted list. No
     * arithmetic links them.
     */
    public static final int week = 2131297340;
    public static final int wide = 2131297341;
    public static final int width = 2131297342;
    public static final int withText = 2131297343;
    public static final int withinBounds = 2131297344;
    public static final int wrap = 2131297345;
    public static final int wrap_content = 2131297346;
    public static final int wrap_reverse = 2131297347;
    /**
     * yes (2131297348) and no (2131296953) are far apart with no numeric relationship. Code that
     * switches between the two must name both constants.
     */
    public static final int yes = 2131297348;
    /**
     * Last and largest value: 2131296256 + 1093 = 2131297349, which confirms 1094 constants in
     * all. It sits 16186298 below Integer.MAX_VALUE (2147483647), so adding the 1093-wide span to
     * it again stays within int range. Subtracting the base from any constant here gives its
     * position, from 0 to 1093.
     */
    public static final int zero_corner_chip = 2131297349;
}
