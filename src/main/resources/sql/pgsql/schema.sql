-- PostgreSQL schema: the tables, sequences and views that the DAOs' SQL uses, and the reference rows
-- the code reads and never writes. Load into an empty database (see README).

-- Key sequences: GenKey.genKey(name) takes nextval('<name>_seq').
CREATE SEQUENCE attachment_obj_key_seq;
CREATE SEQUENCE attendance_location_key_seq;
CREATE SEQUENCE auth_to_cond_key_seq;
CREATE SEQUENCE bb_key_seq;
CREATE SEQUENCE color_tag_id_seq;
CREATE SEQUENCE company_key_seq START 100;
CREATE SEQUENCE customized_homepage_component_auth_key_seq;
CREATE SEQUENCE customized_homepage_component_key_seq;
CREATE SEQUENCE daily_report_key_seq;
CREATE SEQUENCE doc_delivery_key_seq;
CREATE SEQUENCE doc_delivery_pc_id_seq;
CREATE SEQUENCE doc_report_key_seq;
CREATE SEQUENCE doc_security_policy_key_seq;
CREATE SEQUENCE equipment_key_seq;
CREATE SEQUENCE key_pair_log_key_seq;
CREATE SEQUENCE knowledge_key_seq;
CREATE SEQUENCE mars_key_seq;
CREATE SEQUENCE mars_log_seq;
CREATE SEQUENCE material_key_seq;
CREATE SEQUENCE meeting_attachment_v2_seq;
CREATE SEQUENCE meeting_attendee_v2_seq;
CREATE SEQUENCE meeting_room_v2_seq;
CREATE SEQUENCE meeting_v2_seq;
CREATE SEQUENCE mod_log_seq;
CREATE SEQUENCE multi_layer_key_seq;
CREATE SEQUENCE obj_key_seq;
CREATE SEQUENCE pcs_obj_key_seq;
CREATE SEQUENCE percent_completion_key_seq;
CREATE SEQUENCE process_category_key_seq START WITH 9;
CREATE SEQUENCE process_key_seq START WITH 3;
CREATE SEQUENCE proj_filter_key_seq;
CREATE SEQUENCE proj_sub_team_key_seq;
CREATE SEQUENCE res_key_seq;
CREATE SEQUENCE resource_est_seq;
CREATE SEQUENCE rfv_key_seq;
CREATE SEQUENCE schedule_draft_key_seq;
CREATE SEQUENCE shared_report_key_seq;
CREATE SEQUENCE sn_generator_key_seq;
CREATE SEQUENCE sp_key_seq;
CREATE SEQUENCE state_cond_def_key_seq;
CREATE SEQUENCE state_def_key_seq;
CREATE SEQUENCE state_email_rule_obj_key_seq;
CREATE SEQUENCE state_trans_key_seq;
CREATE SEQUENCE tag_file_key_seq;
CREATE SEQUENCE task_seq;
CREATE SEQUENCE task_notification_key_seq;
CREATE SEQUENCE task_report_key_seq;
CREATE SEQUENCE timecode_key_seq;
CREATE SEQUENCE tm_mail_key_seq;
CREATE SEQUENCE to_do_key_seq;
CREATE SEQUENCE token_key_seq;
CREATE SEQUENCE topic_seq;
CREATE SEQUENCE trigger_key_seq;
CREATE SEQUENCE user_key_seq;
CREATE SEQUENCE worksheet_group_key_seq;

CREATE TABLE action_process (
    issue_type_key integer,
    process_key integer,
    is_default_process_flag text
);
CREATE TABLE action_state_def (
    description text,
    is_archived_flag text,
    is_finish_flag text,
    is_terminate_flag text,
    issue_type_key integer,
    state_key integer,
    state_name text
);
CREATE TABLE attachment (
    attachment_name text,
    attachment_obj_key integer,
    attachment_size integer,
    attachment_type integer,
    company_key integer,
    content_url text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    file_name text,
    file_type text,
    mime_type text,
    parent_obj_key integer,
    parent_type integer
);
CREATE TABLE attendance_location (
    location_key integer,
    company_key integer,
    is_disabled_flag text,
    location text,
    target_ip text,
    target_ip_mask text,
    longitude double precision,
    latitude double precision,
    dist_tolerance double precision
);
CREATE TABLE attendance_mod_log (
    company_key text,
    attendance_obj_key integer,
    modified_at timestamp,
    modified_by integer,
    log text,
    description text
);
CREATE TABLE attendance_record (
    att_record_obj_key integer,
    attendance_date date,
    clock_in timestamp,
    clock_in_dist double precision,
    clock_in_gps text,
    clock_in_ip text,
    clock_in_location_key integer,
    clock_out timestamp,
    clock_out_dist double precision,
    clock_out_gps text,
    clock_out_ip text,
    clock_out_location_key integer,
    company_key integer,
    is_archived_flag text,
    rowindex integer,
    user_key integer
);
CREATE TABLE attendance_setting (
    company_key integer,
    shift_max_length integer
);
CREATE TABLE auth_to_condition (
    auth_role text,
    auth_to_level integer,
    auth_to_org_key integer,
    company_key integer,
    cond_obj_key integer,
    org_role text,
    preassigned_user_keys text,
    process_key integer,
    state_key integer
);
CREATE TABLE auth_to_condition_instance (
    auth_role text,
    auth_to_level integer,
    auth_to_org_key integer,
    cond_instance_key integer,
    org_role text,
    origin_auth_role text,
    origin_auth_to_level integer,
    origin_auth_to_org_key integer,
    origin_org_role text,
    preassigned_user_keys text,
    process_instance_key integer,
    state_instance_key integer
);
CREATE TABLE bia_def (
    allow_edit_user_groups text,
    allow_lock_user_groups text,
    allow_view_user_groups text,
    bia_is_in_detail_view text,
    bia_is_in_summary_view text,
    bia_is_required text,
    bia_ref_no integer,
    bia_seq_no integer,
    bia_set integer,
    bia_type integer,
    company_key integer,
    is_secret_show text,
    parent_obj_key integer
);
CREATE TABLE bia_def_base (
    allow_edit_user_groups text,
    allow_lock_user_groups text,
    allow_view_user_groups text,
    bia_is_in_detail_view text,
    bia_is_in_summary_view text,
    bia_is_required text,
    bia_ref_no integer,
    bia_seq_no integer,
    bia_set integer,
    bia_type integer,
    is_secret_show text
);
CREATE TABLE bom_item (
    description text,
    material_instance_key integer,
    note text,
    quantity double precision,
    subitem_instance_key integer
);
CREATE TABLE bulletin_attachment (
    app_long_data text,
    app_short_data text,
    attach_obj_key integer,
    attach_summary text,
    company_key integer,
    file_size integer,
    is_deleted_flag text DEFAULT 'N',
    parent_obj_key integer,
    root_obj_key integer
);
CREATE TABLE bulletin_board (
    access_list text,
    bb_obj_key integer,
    bulletin_type text,
    company_key integer,
    knowledge_type text,
    last_posted_at timestamp,
    members text,
    owner_key integer,
    owners text,
    post_categories text,
    post_count integer DEFAULT 0,
    post_states text,
    proj_obj_key integer,
    title text,
    user_group_access_list text
);
CREATE TABLE bulletin_digest_log (
    bp_obj_key integer,
    company_key integer,
    parent_thread_key integer
);
CREATE TABLE bulletin_log (
    bp_obj_key integer,
    company_key integer,
    user_key integer
);
CREATE TABLE bulletin_post (
    bb_obj_key integer,
    bp_obj_key integer,
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    description text,
    digest_state text,
    has_been_digested_flag text,
    has_doc_flag text,
    is_archived_flag text,
    is_at_top_flag text,
    is_deleted_flag text DEFAULT 'N',
    is_digest_flag text,
    last_replied_at timestamp,
    last_replied_by integer,
    parent_obj_key integer,
    parent_obj_type integer,
    parent_post_key integer,
    post_category text,
    post_state text,
    reply_count integer DEFAULT 0,
    rowid integer,
    summary text,
    view_count integer DEFAULT 0
);
CREATE TABLE bulletin_role (
    bb_obj_key integer,
    company_key integer,
    role text,
    user_key integer
);
CREATE TABLE bulletin_subscription (
    bp_obj_key integer,
    company_key integer,
    user_key integer
);
CREATE TABLE can_revoke_process (
    can_revoke text,
    obj_key integer,
    process_starter_key integer
);
CREATE TABLE color_tag (
    background_color text,
    foreground_color text,
    id integer,
    obj_key integer,
    tag text
);
CREATE TABLE company (
    address text,
    api_key text,
    authorized_org_ids text,
    baseline_date_by_actual_date text,
    basic_over_time_cost double precision,
    basic_regular_time_cost double precision,
    borrowed_user_account_due_date integer,
    borrowed_user_accounts integer,
    eztw_borrowed_counts integer DEFAULT 0,
    bottom_claim text,
    captcha_enabled text,
    company_header text,
    company_id text,
    company_key integer,
    company_license text,
    company_logo text,
    company_name text,
    company_name_cap text,
    company_roles text,
    company_status text DEFAULT 'A',
    cover_pic text,
    days_before_due_to_alert integer,
    days_before_due_to_warn integer,
    dds_server_limit integer,
    disk_quota integer,
    doc_center_access_control integer,
    doc_delivery_supports text,
    doc_report_supports text,
    docx_expiration_date integer,
    domain_id text,
    enable_exchange_grading_mechanism text,
    exp_date integer,
    floating_user_limit integer,
    icon_1 text,
    icon_2 text,
    icon_3 text,
    label_attr1 text,
    label_attr2 text,
    label_attr3 text,
    label_attr4 text,
    language text,
    language_support text,
    limited_number_of_project integer,
    login_locked_time integer,
    mars_due_day_alarm_flag text,
    meeting_alarm_when text,
    multi_module_setting text,
    named_user_limit integer,
    options text,
    overtime_limit integer,
    password_expiration_time integer,
    pm_feature_supports text,
    price_plan text,
    timesheet_approval_needed text,
    timesheet_due_day integer,
    timesheet_monthly_approval text,
    timesheet_overtime_needed text,
    timezone_id text,
    top_menu_logo text,
    two_fa_expiration_time integer,
    workhours_per_day integer
);
CREATE TABLE contact (
    company_key integer,
    contact_key integer,
    contact_name text,
    emails text,
    group_keys text,
    user_key integer,
    user_keys text
);
CREATE TABLE cpi_params (
    company_key integer,
    proj_obj_key integer,
    warning double precision,
    reminding double precision
);
CREATE TABLE customer (
    agent_key integer,
    business_address text,
    business_zipcode text,
    company_key integer,
    contact text,
    contact_info text,
    customer_key integer,
    department_in_charge text,
    email text,
    fax text,
    industry text,
    invoice_address text,
    invoice_zipcode text,
    phone text,
    responsible_person text,
    vat_number text
);
CREATE TABLE customized_homepage_component (
    company_key integer,
    component_key integer,
    component_name text,
    created_at timestamp,
    created_by integer,
    default_height integer,
    default_width integer,
    deleted text,
    display_order integer,
    entry_file text,
    file_path text,
    icon text,
    render_mode text,
    updated_at timestamp,
    updated_by integer,
    version integer
);
CREATE TABLE customized_homepage_component_auth (
    company_key integer,
    component_auth_key integer,
    component_key integer,
    created_at timestamp,
    created_by integer,
    org_obj_key integer,
    user_key integer
);
CREATE TABLE customized_i18n (
    company_key integer,
    en_us text,
    zh_cn text,
    zh_tw text
);
CREATE TABLE customized_report (
    auth_to_level integer,
    auth_to_org_keys text,
    auth_to_user_groups text,
    cmd_edit_rpt text,
    cmd_view_rpt text,
    company_key integer,
    cr text,
    created_by integer,
    is_cross_proj_rpt text,
    is_public_rpe_flag text,
    query text,
    report_key integer,
    report_name text,
    to_be_frequentropt_flag text,
    to_be_public_rpt_flag text
);
CREATE TABLE daily_report (
    afternoon_weather integer,
    answer0 text,
    answer1 text,
    answer2 text,
    answer3 text,
    answer4 text,
    answer5 text,
    answer6 text,
    answer7 text,
    answer8 text,
    answer9 text,
    answer10 text,
    answer11 text,
    answer12 text,
    answer13 text,
    answer14 text,
    answer15 text,
    answer16 text,
    answer17 text,
    answer18 text,
    answer19 text,
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    daily_report_key integer,
    first_specific_item text,
    forenoon_weather integer,
    is_archived_flag text,
    is_frozen_flag text,
    org_obj_key integer,
    parent_obj_key integer,
    performance_percentage double precision,
    report_date integer,
    root_obj_key integer,
    schedule_percentage double precision,
    second_specific_item text,
    third_specific_item text
);
CREATE TABLE daily_report_additional_attr (
    company_key integer,
    contract_item_col text,
    contract_note_col text,
    contract_usage_amount_col text,
    eq_name_col text,
    eq_usage_amount_col text,
    hr_name_col text,
    hr_usage_amount_col text,
    is_holiday_included text,
    mt_name_col text,
    mt_note_col text,
    mt_usage_amount_col text,
    report_date_field text,
    report_note text,
    root_obj_key integer,
    table_footer text,
    table_subtitle text,
    table_title text,
    weather_am_field text,
    weather_pm_field text
);
CREATE TABLE daily_report_attachment (
    app_long_data text,
    app_short_data text,
    attach_obj_key integer,
    company_key integer,
    created_at timestamp,
    created_by integer,
    file_size integer,
    is_archived_flag text,
    parent_obj_key integer
);
CREATE TABLE daily_report_contract (
    combination_number text,
    company_key integer,
    contract_quantity double precision,
    id integer,
    independence_number text,
    item text,
    number_level integer,
    number_rule integer,
    parent_id double precision,
    proj_obj_key integer,
    seq_no integer,
    unit text,
    unit_price double precision,
    version integer
);
CREATE TABLE daily_report_contract_mod_log (
    company_key integer,
    modified_at timestamp DEFAULT now(),
    modified_by integer,
    proj_obj_key integer,
    reason text
);
CREATE TABLE daily_report_contract_temp (
    combination_number text,
    company_key integer,
    contract_quantity double precision,
    id integer,
    independence_number text,
    item text,
    number_level integer,
    number_rule integer,
    parent_id double precision,
    proj_obj_key integer,
    seq_no integer,
    unit text,
    unit_price double precision,
    version integer
);
CREATE TABLE daily_report_contract_version (
    description text,
    proj_obj_key integer,
    start_date integer,
    state text,
    version integer,
    version_comment text
);
CREATE TABLE daily_report_contract_worked (
    company_key integer,
    daily_report_contract_id integer,
    daily_report_key integer,
    is_summary text,
    note text,
    parent_obj_key integer,
    report_date integer,
    root_obj_key integer,
    usage_amount double precision,
    version integer
);
CREATE TABLE daily_report_contractor (
    changed_contract_money double precision,
    changed_times integer,
    commencement_date integer,
    company_key integer,
    contract_money double precision,
    firm_name text,
    form_no text,
    org_obj_key integer,
    root_obj_key integer,
    scheduled_completion_date integer
);
CREATE TABLE daily_report_eq_setting (
    category_code text,
    category_obj_key integer,
    category_unit text,
    company_key integer,
    root_obj_key integer,
    seq_no integer
);
CREATE TABLE daily_report_equip_category (
    category_obj_key integer,
    daily_report_key integer,
    usage_amount double precision
);
CREATE TABLE daily_report_hr_setting (
    company_key integer,
    hr_code text,
    hr_unit text,
    rc_obj_key integer,
    root_obj_key integer,
    seq_no integer,
    sl_obj_key integer
);
CREATE TABLE daily_report_human_resource (
    daily_report_key integer,
    rc_obj_key integer,
    sl_obj_key integer,
    usage_amount double precision
);
CREATE TABLE daily_report_material_quantity (
    daily_report_key integer,
    material_obj_key integer,
    memo text,
    usage_amount double precision
);
CREATE TABLE daily_report_materials (
    company_key integer,
    material_obj_key integer,
    name text,
    quantity double precision,
    root_obj_key integer,
    seq_no integer,
    unit text
);
CREATE TABLE daily_report_mod_log (
    company_key integer,
    daily_report_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    reason text
);
CREATE TABLE daily_report_question_setting (
    company_key integer,
    drqs text,
    enabled text,
    question text,
    question_ref_no integer,
    question_type integer,
    root_obj_key integer,
    seq_no integer
);
CREATE TABLE department (
    company_key integer,
    department_key integer,
    directed_by integer,
    directed_by_list text,
    ext_directed_by_list text,
    ldap_cn text,
    ldap_id text,
    ldap_ou text
);
CREATE TABLE doc_access_list_mod_log (
    company_key integer,
    doc_obj_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    newseqval integer,
    reason text
);
CREATE TABLE doc_confidentiality (
    company_key integer,
    conf_obj_id integer,
    conf_obj_key integer,
    label text,
    policy_obj_key integer,
    use_default_layout_flag text
);
CREATE TABLE doc_delivery (
    accessed_by_org_staffs_flag text,
    attachments text,
    authorized_to text,
    classification text,
    co_unit text,
    company_key integer,
    contact_email text,
    contact_fax text,
    contact_person text,
    contact_phone text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    delivery text,
    delivery_type text,
    department_title_ext text,
    description text,
    doc_code_auto_gen text,
    doc_delivery_key integer,
    doc_summary text,
    doc_type integer,
    doc_type_code integer,
    doc_word_auto_gen text,
    document_id text,
    due_to integer,
    has_attachment_in_copy text,
    has_attachment_in_ori_copy text,
    in_charge_org text,
    is_abandoned_flag text,
    issued_at integer,
    issued_by text,
    issued_by_org text,
    issued_cc_names text,
    issued_to_names text,
    issuer text,
    issuer_address text,
    issuing_id text,
    knowledge_obj_keys text,
    last_modified_at timestamp DEFAULT now(),
    note text,
    org_access_list text,
    org_id text,
    ori_issuing_id text,
    process_instance_key integer,
    progenitor_status text,
    proj_company_id integer,
    proj_obj_key integer,
    received_at integer,
    received_at_by_recipient integer,
    receiving_id text,
    recipient text,
    recipient_address text,
    recipient_org_name text,
    recipient_postcode text,
    ref_unit text,
    related_proj_obj_key integer,
    replying_id text,
    sent_count integer,
    serial_number text,
    signature text,
    speed text,
    state text,
    state_instance_key integer,
    subject text,
    tag text,
    user_group_access_list text,
    wait_until timestamp
);
CREATE TABLE doc_delivery_attachment (
    app_long_data text,
    app_short_data text,
    attach_obj_key integer,
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    file_size integer,
    is_after_workflow text,
    is_deleted_flag text,
    last_modified_at timestamp DEFAULT now(),
    parent_obj_key integer,
    root_obj_key integer,
    summary text,
    w_locked text,
    w_locked_by integer
);
CREATE TABLE doc_delivery_auto_gen_rule (
    company_key integer,
    document_code_rule_no integer,
    document_word text,
    document_word_active text,
    rule_five_next_serial integer,
    rule_four_next_serial integer,
    rule_one_next_serial integer,
    rule_three_next_serial integer,
    rule_two_next_serial integer
);
CREATE TABLE doc_delivery_center (
    active_status integer,
    center_id text,
    crypto_type text,
    modified_time timestamp,
    org_id text,
    org_unit_name text,
    related_attribute text,
    related_org_unit_id text,
    unit_id text
);
CREATE TABLE doc_delivery_document_id (
    company_key integer,
    doc_delivery_key integer,
    documentid text
);
CREATE TABLE doc_delivery_mod_log (
    company_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    obj_key integer,
    process_id text,
    reason text,
    status_code text
);
CREATE TABLE doc_delivery_org_permission (
    company_key integer,
    is_authorized_member text,
    org_obj_key integer
);
CREATE TABLE doc_delivery_proj_company (
    browser_list text,
    company_key integer,
    company_name text,
    id integer,
    order_no integer,
    proj_obj_key integer,
    user_list text
);
CREATE TABLE doc_delivery_recipient (
    company_key integer,
    doc_delivery_key integer,
    is_cc text,
    is_ex text,
    modified_at timestamp,
    org_id text,
    process_id text,
    recipient_address text,
    recipient_name text,
    recipient_postcode text,
    send_at timestamp,
    status_code text
);
CREATE TABLE doc_delivery_sn (
    company_key integer,
    current_value_in integer DEFAULT 0,
    current_value_out integer DEFAULT 0,
    proj_obj_key integer,
    sn_year integer
);
CREATE TABLE doc_delivery_user_permission (
    company_key integer,
    is_authorized_member text,
    user_key integer
);
CREATE TABLE doc_report (
    attrs text,
    company_key integer,
    last_modified_at timestamp DEFAULT now(),
    proj_obj_key integer,
    query text,
    report_key integer,
    report_name text,
    report_type text,
    user_key integer,
    created_at timestamp DEFAULT now()
);
CREATE TABLE doc_report_transmittal (
    address text,
    company_key integer,
    description text,
    engineering_sn text,
    id text,
    is_abandoned_flag text,
    issued_at timestamp,
    issued_by text,
    knowledges text,
    note text,
    org text,
    original_sn text,
    person text,
    person_cc text,
    proj_obj_key integer,
    received_at timestamp,
    report_key integer,
    sn text,
    unit text
);
CREATE TABLE doc_security (
    add_watermark_flag text,
    can_print_flag text,
    company_key integer,
    conf_obj_id integer,
    show_watermark_img text,
    show_watermark_label text,
    watermark_img text,
    watermark_img_pos integer,
    watermark_label text,
    watermark_label_pos integer
);
CREATE TABLE doc_security_policy (
    company_key integer,
    is_archived_flag text,
    is_suspended_flag text,
    policy_name text,
    policy_obj_key integer,
    seq_no integer
);
CREATE TABLE doc_security_policy_rule (
    allows_no_watermark_flag text,
    allows_printing_flag text,
    auth_to_group_key integer,
    auth_to_org_key integer,
    auth_to_org_role text,
    auth_to_proj_role text,
    company_key integer,
    download_source_file_flag text,
    is_archived_flag text,
    policy_obj_key integer,
    policy_rule_obj_key integer,
    rule_name text
);
CREATE TABLE doc_server (
    app_path text,
    company_key integer,
    control_port text,
    description text,
    domain_name text,
    ftp_password text,
    ftp_path text,
    ftp_user_id text,
    server_id text,
    server_name text,
    server_status text,
    ssl_enabled_flag text
);
CREATE TABLE doc_version (
    company_key integer,
    do_flag text,
    doc_version_def_key integer,
    seq_no integer,
    version integer
);
CREATE TABLE doc_version_def (
    company_key integer,
    def_name text,
    doc_version_def_key integer,
    is_default_rule_flag text
);
CREATE TABLE domain (
    company_label text,
    domain_id text,
    domain_name text,
    domain_show_company_list text,
    domain_status text DEFAULT 'A',
    domain_type text,
    language text,
    language_support text,
    timezone_id text
);
CREATE TABLE dr_mod_log (
    company_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    newseqval integer,
    obj_key integer,
    reason text
);
CREATE TABLE equip_category (
    category_obj_key integer,
    code text,
    company_key integer,
    has_equipments_flag text,
    has_subcategories_flag text,
    is_deleted_flag text,
    memo text,
    name text,
    parent_obj_key integer,
    seq_no integer
);
CREATE TABLE equipment (
    category_obj_key integer,
    code text,
    company_key integer,
    cost_per_hour double precision,
    equipment_obj_key integer,
    is_archived_flag text,
    memo text,
    name text,
    owner_key integer,
    purchase_at integer,
    purchase_price integer,
    seq_no integer,
    unit text
);
CREATE TABLE event (
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    duration integer,
    event_alarm_email_list text,
    event_alarm_flag text,
    event_alarm_flag_app text,
    event_alarm_to text,
    event_alarm_to_app text,
    event_alarm_when text,
    event_alarm_when_app text,
    event_date integer,
    event_desc text,
    event_obj_key integer,
    event_summary text,
    event_type text,
    last_modified_at timestamp DEFAULT now(),
    parent_obj_key integer,
    proj_obj_key integer,
    push_notification_to_keys text,
    push_notification_to_names text,
    repeat_end_date integer,
    repeat_gap integer,
    repeat_modifier text,
    repeat_type integer,
    start_time integer
);
CREATE TABLE ext_meeting_attendants (
    attendant_mode text,
    company text,
    email text,
    identified_id integer,
    meeting_attendant_id integer,
    meeting_instance_id integer,
    meeting_obj_key integer,
    mm_obj_key integer,
    mobile_phone text,
    mode text,
    name text,
    title text,
    work_phone text,
    work_phone_ext text
);
CREATE TABLE external_service (
    company_key integer,
    is_archived_flag text,
    is_async text,
    is_enabled_flag text,
    is_local text,
    op_name text,
    op_namespace_uri text,
    op_soap_action text,
    proj_access_list text,
    remote_client_class text,
    remote_host text,
    remote_protocol text,
    remote_tcp_port text,
    remote_url_path text,
    return_type integer,
    service_name text,
    service_obj_key integer
);
CREATE TABLE external_service_param (
    data_type integer,
    description text,
    name text,
    param_obj_key integer,
    seq_no integer,
    service_obj_key integer
);
CREATE TABLE finance_attachment (
    attachment_obj_key integer,
    company_key integer,
    parent_obj_key integer,
    created_by integer,
    created_at timestamp,
    last_modified_at timestamp,
    attachment_name text,
    file_name text,
    file_size bigint,
    mime_type text,
    content_url text,
    type text,
    sha256 text
);
CREATE TABLE finance_expense (
    company_key integer,
    created_by integer,
    expense_obj_key integer,
    vendor_key integer,
    proj_obj_key integer,
    parent_obj_key integer,
    created_at timestamp,
    last_modified_at timestamp,
    description text,
    budget_code text,
    estimated_date timestamp,
    estimated_amount double precision,
    invoice_date timestamp,
    invoice_amount double precision,
    invoice_number text,
    actual_date timestamp,
    actual_amount double precision,
    remark text,
    is_archived_flag text
);
CREATE TABLE finance_log (
    company_key integer,
    finance_obj_key integer,
    modified_at timestamp,
    modified_by integer,
    reason text
);
CREATE TABLE finance_project (
    company_key integer,
    is_archived_flag text,
    proj_id text,
    proj_name text,
    proj_obj_key integer,
    status integer
);
CREATE TABLE finance_revenue (
    company_key integer,
    created_by integer,
    customer_key integer,
    revenue_obj_key integer,
    proj_obj_key integer,
    parent_obj_key integer,
    created_at timestamp,
    last_modified_at timestamp,
    description text,
    estimated_invoice_date timestamp,
    estimated_date timestamp,
    estimated_amount double precision,
    invoice_date timestamp,
    invoice_amount double precision,
    invoice_number text,
    actual_date timestamp,
    actual_amount double precision,
    remark text,
    is_archived_flag text
);
CREATE TABLE folder (
    access_list text,
    company_key integer,
    created_at timestamp,
    created_by integer,
    folder_name text,
    folder_obj_key integer,
    folder_type text,
    folder_type_key integer,
    is_archived_flag text,
    is_pdf_confidential text,
    is_pdf_downloadable text,
    last_modified_at timestamp,
    org_access_list text,
    parent_obj_key integer,
    pdf_watermark_time_flag text,
    pdf_watermark_user_flag text,
    proj_obj_key integer,
    show_doc_after_proc text,
    subteam_access_list text,
    task_obj_key integer,
    user_group_access_list text
);
CREATE TABLE freq_report (
    company_key integer,
    is_customized_report_flag text,
    proj_obj_key integer,
    report_key integer,
    user_key integer
);
CREATE TABLE gantt_edit_settings (
    company_key integer,
    fixed_columns text,
    normal_columns text,
    proj_obj_key integer,
    user_key integer
);
CREATE TABLE gantt_settings (
    company_key integer,
    from_date integer,
    interval text,
    proj_obj_key integer,
    show_columns text,
    show_tasks_flag text,
    starting_point integer,
    to_date integer,
    user_key integer,
    wbs_depth integer
);
CREATE TABLE group_member (
    company_key integer,
    group_key integer,
    user_key integer
);
CREATE TABLE issue (
    actual_finish timestamp,
    company_key integer,
    created_at timestamp,
    created_by integer,
    description text,
    error_code integer,
    error_message text,
    is_archived_flag text,
    issue_obj_key integer,
    issue_state_key integer,
    issue_type integer,
    knowledge_type text,
    last_modified_at timestamp,
    manager integer,
    meeting_instance_key integer,
    memo text,
    originator_key integer,
    originator_type integer,
    owner integer,
    parent_obj_key integer,
    plan_finish timestamp,
    plan_start timestamp,
    priority double precision,
    process_instance_key integer,
    process_key integer,
    root_obj_key integer,
    solution text,
    summary text,
    uda text,
    uda0 text,
    uda1 text,
    uda2 text,
    uda3 text,
    uda4 text,
    uda5 text,
    uda6 text,
    uda7 text,
    uda8 text,
    uda9 text,
    uda10 text,
    uda11 text,
    uda12 text,
    uda13 text,
    uda14 text,
    uda15 text,
    uda16 text,
    uda17 text,
    uda18 text,
    uda19 text,
    uda20 text,
    uda21 text,
    uda22 text,
    uda23 text,
    uda24 text,
    uda25 text,
    uda26 text,
    uda27 text,
    uda28 text,
    uda29 text,
    uda30 text,
    uda31 text,
    uda32 text,
    uda33 text,
    uda34 text,
    uda35 text,
    uda36 text,
    uda37 text,
    uda38 text,
    uda39 text,
    uda40 text,
    uda41 text,
    uda42 text,
    uda43 text,
    uda44 text,
    uda45 text,
    uda46 text,
    uda47 text,
    uda48 text,
    uda49 text,
    uda50 text,
    uda51 text,
    uda52 text,
    uda53 text,
    uda54 text,
    uda55 text,
    uda56 text,
    uda57 text,
    uda58 text,
    uda59 text,
    uda60 text,
    uda61 text,
    uda62 text,
    uda63 text,
    uda64 text,
    uda65 text,
    uda66 text,
    uda67 text,
    uda68 text,
    uda69 text,
    uda70 text,
    uda71 text,
    uda72 text,
    uda73 text,
    uda74 text,
    uda75 text,
    uda76 text,
    uda77 text,
    uda78 text,
    uda79 text,
    uda80 text,
    uda81 text,
    uda82 text,
    uda83 text,
    uda84 text,
    uda85 text,
    uda86 text,
    uda87 text,
    uda88 text,
    uda89 text,
    uda90 text,
    uda91 text,
    uda92 text,
    uda93 text,
    uda94 text,
    uda95 text,
    uda96 text,
    uda97 text,
    uda98 text,
    uda99 text,
    uda100 text,
    uda101 text,
    uda102 text,
    uda103 text,
    uda104 text,
    uda105 text,
    uda106 text,
    uda107 text,
    uda108 text,
    uda109 text,
    uda110 text,
    uda111 text,
    uda112 text,
    uda113 text,
    uda114 text,
    uda115 text,
    uda116 text,
    uda117 text,
    uda118 text,
    uda119 text,
    uda120 text,
    uda121 text,
    uda122 text,
    uda123 text,
    uda124 text,
    uda125 text,
    uda126 text,
    uda127 text,
    uda128 text,
    uda129 text,
    uda130 text,
    uda131 text,
    uda132 text,
    uda133 text,
    uda134 text,
    uda135 text,
    uda136 text,
    uda137 text,
    uda138 text,
    uda139 text,
    uda140 text,
    uda141 text,
    uda142 text,
    uda143 text,
    uda144 text,
    uda145 text,
    uda146 text,
    uda147 text,
    uda148 text,
    uda149 text,
    uda150 text,
    uda151 text,
    uda152 text,
    uda153 text,
    uda154 text,
    uda155 text,
    uda156 text,
    uda157 text,
    uda158 text,
    uda159 text,
    uda160 text,
    uda161 text,
    uda162 text,
    uda163 text,
    uda164 text,
    uda165 text,
    uda166 text,
    uda167 text,
    uda168 text,
    uda169 text,
    uda170 text,
    uda171 text,
    uda172 text,
    uda173 text,
    uda174 text,
    uda175 text,
    uda176 text,
    uda177 text,
    uda178 text,
    uda179 text,
    uda180 text,
    uda181 text,
    uda182 text,
    uda183 text,
    uda184 text,
    uda185 text,
    uda186 text,
    uda187 text,
    uda188 text,
    uda189 text,
    uda190 text,
    uda191 text,
    uda192 text,
    uda193 text,
    uda194 text,
    uda195 text,
    uda196 text,
    uda197 text,
    uda198 text,
    uda199 text,
    visibility text,
    workflow_state_instance_key integer,
    workflow_state_key integer
);
CREATE TABLE issue_filter (
    filter text,
    issue_type_key integer,
    root_obj_key integer,
    user_key integer
);
CREATE TABLE issue_priority (
    company_key integer,
    description text,
    is_archived_flag text,
    issue_type_key integer,
    priority_key integer,
    summary text
);
CREATE TABLE issue_process (
    is_default_process_flag text,
    issue_type_key integer,
    process_key integer,
    proj_obj_key integer,
    send_email_notify_flag text
);
CREATE TABLE issue_state_def (
    company_key integer,
    description text,
    is_archived_flag text DEFAULT 'N',
    is_finish_state_flag text,
    is_terminate_state_flag text,
    issue_type_key integer,
    state_key integer,
    state_name text
);
CREATE TABLE issue_time_sheet (
    company_key integer,
    issue_obj_key integer,
    ot double precision,
    report_date integer,
    report_obj_key integer,
    rt double precision,
    user_key integer
);
CREATE TABLE issue_type (
    action_processing_mode text,
    app_field_list1 text,
    app_field_list2 text,
    app_field_list3 text,
    can_be_deleted_flag text,
    company_key integer,
    default_security_level text,
    description text,
    feature_type text,
    is_archived_flag text,
    issue_print_setting text,
    issue_type_coding_no text,
    issue_type_key integer,
    issue_type_name text,
    paper_size_setting text,
    process_substitution text,
    processing_mode text,
    property text,
    record_time_sheet text,
    related_issue_types text,
    seq_no integer,
    show_attachment_flag text,
    show_signature_record_flag text,
    sort_field text,
    sort_order text
);
CREATE TABLE issue_type_group (
    company_key integer,
    group_sort_order integer,
    is_enable text,
    issue_type_group_key integer,
    issue_type_group_name text
);
CREATE TABLE issue_type_group_relation (
    issue_type_group_key integer,
    issue_type_key integer
);
CREATE TABLE iteration (
    company_key integer,
    created_at timestamp,
    created_by integer,
    is_archived_flag text,
    iteration_name text,
    iteration_obj_key integer,
    planned_finish timestamp,
    planned_start timestamp,
    priority double precision,
    proj_obj_key integer
);
CREATE TABLE keypair_log (
    company_key integer,
    keypair_log_key integer,
    produce_time timestamp DEFAULT now()
);
CREATE TABLE knowledge (
    company_key integer,
    description text,
    is_archived_flag text,
    knowledge_obj_key integer,
    name text,
    parent_obj_key integer,
    policy_obj_key integer,
    seq_no integer
);
CREATE TABLE leave_manage_issue_type (
    company_key integer,
    leave_issue_type integer,
    leave_record_issue_type integer,
    wsa_obj_key integer
);
CREATE TABLE leave_manage_record_relation (
    leave_issue_key integer,
    leave_record_issue_key integer
);
CREATE TABLE mars_attachment (
    attach_obj_key integer,
    is_archived_flag text
);
CREATE TABLE mars_attribute_permission (
    action text,
    attribute_ref_no integer,
    attribute_set integer,
    company_key integer,
    issue_type_key integer,
    permission text,
    role text
);
CREATE TABLE mars_bia_def (
    bia_description text,
    bia_is_in_detail_view text,
    bia_is_in_summary_view text,
    bia_is_required_flag text,
    bia_name text,
    bia_ref_no integer,
    bia_seq_no integer,
    bia_set integer,
    bia_tag_name text,
    bia_type integer,
    company_key integer,
    parent_obj_key integer
);
CREATE TABLE mars_bia_def_base (
    bia_is_in_detail_view text,
    bia_is_in_summary_view text,
    bia_is_required_flag text,
    bia_ref_no integer,
    bia_seq_no integer,
    bia_set integer,
    bia_type integer
);
CREATE TABLE mars_mod_log (
    company_key integer,
    mars_obj_key integer,
    mod_log_key integer,
    modified_at timestamp DEFAULT now(),
    modified_by integer,
    reason text
);
CREATE TABLE mars_notification (
    actual_finish_date_empty_cond text,
    company_key integer,
    email_flag text,
    email_list text,
    email_to text,
    hidden_extra_email_list text,
    is_activated_flag text,
    is_archived_flag text DEFAULT 'N',
    issue_type integer,
    notification_name text,
    notification_obj_key integer,
    notification_type text,
    push_notification_flag text,
    push_notification_keys text,
    push_notification_names text,
    send_as_outlook_event_flag text,
    send_repeat text,
    status_key_cond text,
    subject text,
    threshold integer,
    uda_ref_no_date_cond integer
);
CREATE TABLE mars_notification_record (
    company_key integer,
    notification_obj_key integer,
    obj_key integer,
    sent_at integer
);
CREATE TABLE mars_report (
    action_attrs text,
    company_key integer,
    email_list text,
    email_time integer,
    email_to text,
    format text,
    grouping_attrs text,
    issue_attrs text,
    issue_type integer,
    query text,
    related_issue_attrs text,
    related_issue_type integer,
    repeat_modifier text,
    repeat_type integer,
    report_key integer,
    report_name text,
    report_type integer,
    show_on_homepage_flag text,
    sorting_attrs text,
    user_key integer
);
CREATE TABLE mars_report_rule (
    do_avg text,
    do_max text,
    do_min text,
    do_sum text,
    report_key integer,
    uda_ref_no integer
);
CREATE TABLE mars_setting (
    company_key integer,
    issue_type_key integer,
    notify_issue_manager_flag text,
    notify_issue_owner_flag text,
    push_issue_manager_flag text,
    push_issue_owner_flag text
);
CREATE TABLE mars_uda_def (
    aggregate_from_flag text,
    aggregation_pattern text,
    allow_edit_user_groups text,
    allow_lock_user_groups text,
    allow_view_user_groups text,
    allow_worker_edit text,
    company_key integer,
    parent_obj_key integer,
    uda_allow_multiple_selection text,
    uda_attr1 text,
    uda_attr2 text,
    uda_attr3 text,
    uda_attr4 text,
    uda_attr5 text,
    uda_attr6 text,
    uda_attr7 text,
    uda_attr8 text,
    uda_default_selection_index integer,
    uda_description text,
    uda_is_in_detail_view text,
    uda_is_in_summary_view text,
    uda_is_required text,
    uda_name text,
    uda_ref_no integer,
    uda_select_print_type text,
    uda_selections text,
    uda_seq_no integer,
    uda_set integer,
    uda_setting text,
    uda_type integer
);
CREATE TABLE mars_uda_tag (
    company_key integer,
    issue_type_key integer,
    uda_ref_no integer,
    uda_set integer,
    uda_tag_name text,
    uda_type integer
);
CREATE TABLE material (
    company_key integer,
    created_by integer,
    material_id text,
    material_key integer
);
CREATE TABLE material_category (
    category_id text,
    category_key integer,
    company_key integer,
    is_deleted_flag text DEFAULT 'N',
    name text,
    note text,
    parent_obj_key integer,
    seq_no integer
);
CREATE TABLE material_instance (
    basic_quantity integer,
    category_key integer,
    category_name text,
    company_key integer,
    is_current_flag text DEFAULT 'N',
    last_modified_at timestamp DEFAULT now(),
    lead_time integer,
    maintenance_cycle integer,
    manufacturer text,
    manufacturing_location text,
    material_instance_key integer,
    material_key integer,
    material_no text,
    model text,
    name text,
    name_on_invoice text,
    note text,
    price_per_unit double precision,
    published_at timestamp,
    published_by integer,
    published_desc text,
    revision text,
    status integer,
    uda0 text,
    uda1 text,
    uda2 text,
    uda3 text,
    uda4 text,
    uda5 text,
    uda6 text,
    uda7 text,
    uda8 text,
    uda9 text,
    uda10 text,
    uda11 text,
    uda12 text,
    uda13 text,
    uda14 text,
    uda15 text,
    uda16 text,
    uda17 text,
    uda18 text,
    uda19 text,
    unit text,
    unit_per_package integer,
    warranty_duration integer
);
CREATE TABLE material_mod_log (
    material_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    reason text
);
CREATE TABLE meeting (
    agenda text,
    classification_key integer,
    company_key integer,
    contact integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    duration integer,
    host integer,
    is_cancelled_flag text DEFAULT 'N',
    last_modified_at timestamp DEFAULT now(),
    manager integer,
    meeting_alarm_email_list text,
    meeting_alarm_flag text,
    meeting_alarm_to text,
    meeting_alarm_when text,
    meeting_date integer,
    meeting_obj_key integer,
    meeting_room_key integer,
    note text,
    other_location text,
    proj_obj_key integer,
    recorder integer,
    repeat_end_date integer,
    repeat_gap integer,
    repeat_modifier text,
    repeat_type integer,
    start_time integer,
    summary text
);
CREATE TABLE meeting_attachment_v2 (
    attachment_key integer,
    attachment_name text,
    company_key integer,
    content_url text,
    create_at timestamp,
    create_by integer,
    file_name text,
    file_size integer,
    file_type text,
    last_modified_at timestamp,
    meeting_instance_key integer,
    meeting_key integer,
    mime_type text,
    type text
);
CREATE TABLE meeting_attendants (
    attendant_mode text,
    meeting_attendant_id integer,
    meeting_instance_id integer,
    meeting_obj_key integer,
    mm_obj_key integer,
    mode text,
    user_key integer
);
CREATE TABLE meeting_attendee_ext_v2 (
    attendee_ext_key integer,
    company text,
    email text,
    meeting_key integer,
    mobile_phone text,
    name text,
    title text,
    work_phone text,
    work_phone_ext text
);
CREATE TABLE meeting_attendee_v2 (
    attendee_user_key integer,
    meeting_key integer
);
CREATE TABLE meeting_classification (
    classification_id integer,
    classification_key integer,
    company_key integer,
    description text,
    summary text
);
CREATE TABLE meeting_discussions (
    discussion_mode text,
    issue_mod_log_keys text,
    issue_obj_key integer,
    meeting_discussion_id integer,
    meeting_instance_id integer,
    meeting_obj_key integer,
    mm_obj_key integer,
    mode text,
    note text,
    resolution text
);
CREATE TABLE meeting_instance (
    agenda text,
    classification_key integer,
    company_key integer,
    contact integer,
    draft_mm_obj_key integer,
    event_obj_key integer,
    formal_mm_obj_key integer,
    host integer,
    is_cancelled_flag text DEFAULT 'N',
    manager integer,
    meeting_instance_id integer,
    meeting_obj_key integer,
    meeting_room_key integer,
    note text,
    other_location text,
    proj_obj_key integer,
    recorder integer
);
CREATE TABLE meeting_instance_attendee_ext_v2 (
    attendee_ext_key integer,
    company text,
    email text,
    meeting_instance_key integer,
    mobile_phone text,
    name text,
    title text,
    work_phone text,
    work_phone_ext text
);
CREATE TABLE meeting_instance_attendee_v2 (
    attendee_user_key integer,
    meeting_instance_key integer,
    mi integer
);
CREATE TABLE meeting_instance_v2 (
    alarm_email_list text,
    alarm_to text,
    alarm_when text,
    company_key integer,
    create_at timestamp,
    create_by integer,
    end_date integer,
    end_time integer,
    external_meeting_location text,
    host_user_key integer,
    is_alarmed text,
    is_cancelled text,
    is_public text,
    last_modified_at timestamp,
    meeting_instance_key integer,
    meeting_key integer,
    meeting_minutes_key integer,
    meeting_room_key integer,
    minutes_content text,
    online_meeting_url text,
    recorder_user_key integer,
    seq_no integer,
    start_date integer,
    start_time integer,
    summary text
);
CREATE TABLE meeting_log_v2 (
    company_key integer,
    modified_at timestamp,
    modified_by integer,
    obj_key integer,
    reason text
);
CREATE TABLE meeting_minutes (
    created_at timestamp DEFAULT now(),
    created_by integer,
    discussions_record text,
    duration integer,
    host integer,
    meeting_date integer,
    meeting_instance_id integer,
    meeting_obj_key integer,
    meeting_room_key integer,
    meeting_summary text,
    mm_obj_key integer,
    note text,
    other_location text,
    proj_obj_key integer,
    published_at timestamp,
    recorder integer,
    start_time integer,
    version integer,
    version_type text
);
CREATE TABLE meeting_reminding_log (
    company_key integer,
    log_obj_key integer,
    meeting_instance_id integer,
    sent_at timestamp DEFAULT now(),
    sent_to text
);
CREATE TABLE meeting_room (
    company_key integer,
    description text,
    is_archived_flag text DEFAULT 'N',
    meeting_room_key integer,
    summary text
);
CREATE TABLE meeting_room_v2 (
    company_key integer,
    description text,
    is_archived text,
    meeting_room_key integer,
    summary text
);
CREATE TABLE meeting_v2 (
    alarm_email_list text,
    alarm_to text,
    alarm_when text,
    company_key integer,
    create_at timestamp,
    create_by integer,
    end_date integer,
    end_time integer,
    external_meeting_location text,
    host_user_key integer,
    is_alarmed text,
    is_cancelled text DEFAULT 'N',
    is_public text,
    last_modified_at timestamp,
    meeting_key integer,
    meeting_room_key integer,
    online_meeting_url text,
    recorder_user_key integer,
    repeat_end_date integer,
    repeat_interval integer,
    repeat_modifier text,
    repeat_type integer,
    start_date integer,
    start_time integer,
    summary text
);
CREATE TABLE milestone_history (
    belong_date integer,
    plan_finish integer,
    proj_obj_key integer,
    recorded_at timestamp,
    task_obj_key integer
);
CREATE TABLE mod_log (
    company_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    newseqval integer,
    obj_key integer,
    reason text
);
CREATE TABLE news (
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    expiration_date timestamp,
    is_archived_flag text DEFAULT 'N',
    last_modified_at timestamp DEFAULT now(),
    news_desc text,
    news_is_html text,
    news_obj_key integer,
    news_summary text,
    parent_obj_key integer,
    proj_obj_key integer
);
CREATE TABLE nightly_proj_scurve_data (
    basic_value text,
    company_key integer,
    proj_obj_key integer,
    working_date text
);
CREATE TABLE numbering_scheme (
    company_key integer,
    ns text,
    scheme_key integer,
    scheme_name text,
    scheme_pattern text,
    sn_last bigint,
    sn_max bigint,
    sn_min bigint
);
CREATE TABLE obj_ref (
    company_key integer,
    obj_key integer,
    obj_type integer
);
CREATE TABLE organization (
    company_key integer,
    doc_server_id text,
    note text,
    org_id text,
    org_name text,
    org_obj_key integer,
    org_short_name text,
    parent_obj_key integer,
    seq_no integer,
    status text,
    type integer
);
CREATE TABLE pdf_annotation_draft (
    company_key integer,
    content text,
    issue_obj_key integer,
    process_instance_key integer,
    state_instance_key integer,
    updated_at timestamp,
    user_key integer
);
CREATE TABLE percent_completion (
    committed_at integer,
    committed_flag text,
    created_at timestamp DEFAULT now(),
    obj_key integer,
    pc_obj_key integer,
    percentage double precision,
    proj_obj_key integer
);
CREATE TABLE personal_info_log (
    accessed_at timestamp DEFAULT now(),
    action_type integer,
    company_key integer,
    log_key integer,
    page_type integer,
    person_key integer,
    reason text,
    user_key integer
);
CREATE TABLE process (
    category_key integer,
    company_key integer,
    is_activated_flag text,
    is_applied_for_flag text,
    is_applied_signature_flag text,
    is_suspended_flag text,
    process_id text,
    process_key integer,
    process_name text,
    process_type text
);
CREATE TABLE process_category (
    category_key integer,
    category_name text,
    company_key integer,
    is_suspended_flag text
);
CREATE TABLE process_counter_sign (
    company_key integer,
    counter_sign_obj_key integer,
    counter_sign_obj_type text,
    from_user_key integer,
    target_obj_key integer,
    target_process_instance_key integer,
    target_process_key integer,
    target_state_instance_key integer,
    target_state_key integer,
    todo_key integer
);
CREATE TABLE process_counter_sign_user (
    counter_sign_obj_key integer,
    to_user_key integer
);
CREATE TABLE process_external_service (
    company_key integer,
    process_key integer,
    security_token text,
    service_obj_key integer
);
CREATE TABLE process_instance (
    category_key integer,
    company_key integer,
    created_at timestamp,
    created_by integer,
    is_applied_signature_flag text,
    obj_key integer,
    process_instance_key integer,
    process_key integer,
    source_type integer
);
CREATE TABLE proj_default_page (
    menu_id text,
    proj_obj_key integer,
    user_key integer
);
CREATE TABLE proj_doc_numbering_scheme (
    company_key integer,
    knowledge_obj_keys text,
    numbering_scheme_key integer,
    proj_obj_key integer,
    seq_no integer
);
CREATE TABLE proj_doc_version (
    company_key integer,
    doc_version_def_key integer,
    knowledge_obj_keys text,
    proj_obj_key integer,
    seq_no integer
);
CREATE TABLE proj_filter (
    company_key integer,
    newseqval integer,
    proj_filter_key integer,
    proj_obj_key integer,
    query text,
    uda_set integer,
    user_key integer
);
CREATE TABLE proj_human_resource (
    actual_cost double precision,
    actual_hour double precision,
    company_key integer,
    estimate_cost double precision,
    estimate_hour double precision,
    proj_obj_key integer,
    rc_obj_key integer,
    reserved_cost double precision,
    reserved_hour double precision,
    sl_obj_key integer,
    until_today_reserved_cost double precision,
    until_today_reserved_hour double precision
);
CREATE TABLE proj_issue_type_menu_group (
    company_key integer,
    menu_group_key integer,
    menu_group_name text,
    proj_obj_key integer,
    sort_order integer
);
CREATE TABLE proj_mars_enabled (
    company_key integer,
    is_archived_app_flag text DEFAULT 'N',
    is_archived_flag text DEFAULT 'N',
    issue_type_key integer,
    issue_type_seq_no double precision DEFAULT 0,
    menu_group_key integer,
    proj_obj_key integer,
    related_issue_types text
);
CREATE TABLE proj_member (
    company_key integer,
    member_proj_permission text,
    member_proj_roles text,
    member_type text,
    proj_obj_key integer,
    user_key integer
);
CREATE TABLE proj_member_mod_log (
    company_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    newseqval integer,
    proj_obj_key integer,
    reason text
);
CREATE TABLE proj_member_res_mapping (
    company_key integer,
    proj_obj_key integer,
    res_obj_key integer,
    user_key integer
);
CREATE TABLE proj_performance (
    ac double precision,
    company_key integer,
    ev double precision,
    is_parent_task_flag text,
    pp double precision,
    proj_obj_key integer,
    pv double precision,
    sp double precision,
    state integer,
    task_obj_key integer,
    task_owner_key integer,
    worker_state integer
);
CREATE TABLE proj_performance_master (
    actual_begin_date integer,
    actual_end_date integer,
    actual_progress_percentage double precision,
    company_key integer,
    finished_overdue_task text,
    how_many_finished_task integer,
    how_many_future_task integer,
    how_many_running_task integer,
    how_many_task integer,
    how_many_unbegun_task integer,
    how_many_unfinished_task integer,
    milestones text,
    planned_progress_percentage double precision,
    proj_obj_key integer,
    remaining_days integer,
    spi double precision,
    spi_status integer
);
CREATE TABLE proj_process (
    company_key integer,
    is_default_process_flag text,
    process_key integer,
    proj_obj_key integer,
    send_email_notify_flag text,
    uda_set integer
);
CREATE TABLE proj_status_days (
    committed_status_day integer,
    proj_obj_key integer,
    rescheduled_at integer,
    status_day integer
);
CREATE TABLE proj_sub_team (
    proj_obj_key integer,
    proj_sub_team_key integer,
    sub_team_name text
);
CREATE TABLE proj_sub_team_member (
    proj_sub_team_key integer,
    user_key integer
);
CREATE TABLE proj_task_no (
    company_key integer,
    proj_obj_key integer,
    task_no integer
);
CREATE TABLE proj_task_show_setting (
    company_key integer,
    is_show_task text,
    issue_type_key integer,
    proj_obj_key integer,
    task_obj_key integer
);
CREATE TABLE proj_template (
    allow_proj_info_edit_by_manager text,
    assumptions text,
    authorized_at integer,
    budget bigint,
    check_task_access text,
    check_topic_access text,
    company_key integer,
    con_daily_report_enabled_flag text,
    constraints text,
    cost_mgt_enable_flag text,
    cp_float_criteria integer,
    cp_marked_by_flag text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    customer_key integer,
    deliverables text,
    doc_delivery_enabled_flag text,
    doc_security_enabled_flag text,
    docflow_enabled_flag text,
    email_notify_rules text,
    enabled_sda_sets text,
    enabled_uda_sets text,
    enabled_udaset_constraint text,
    ext_workflow_enabled_udasets text,
    fifth_task_key_index integer,
    fifth_task_label text,
    fifth_task_sorting_index integer,
    fifth_task_sorting_order integer,
    fourth_task_key_index integer,
    fourth_task_label text,
    fourth_task_sorting_index integer,
    fourth_task_sorting_order integer,
    gantt_enabled_flag text,
    include_data_flag text,
    is_from_import text,
    is_proj_photo_enabled_flag text,
    is_proj_setting_alterable_flag text,
    is_sp_proj_flag text,
    is_three_tier text,
    is_xml_created_flag text DEFAULT 'N',
    load_customized_rpt_flag text,
    mars_enabled_flag text,
    objective text,
    others text,
    prohibit_task_archive text,
    prohibit_task_batch_edit text,
    prohibit_task_move text,
    proj_bia_invisibility text,
    proj_importance integer,
    proj_obj_key integer,
    proj_resource_enabled_flag text,
    proj_type text,
    quality_issue_enabled_flag text,
    resources text,
    rpt_period text,
    sda0 text,
    sda1 text,
    sda2 text,
    sda3 text,
    sda4 text,
    sda5 text,
    sda6 text,
    sda7 text,
    sda8 text,
    sda9 text,
    sda10 text,
    sda11 text,
    sda12 text,
    sda13 text,
    sda14 text,
    sda15 text,
    sda16 text,
    sda17 text,
    sda18 text,
    sda19 text,
    second_task_key_index integer,
    second_task_label text,
    second_task_sorting_index integer,
    second_task_sorting_order integer,
    sixth_task_key_index integer,
    sixth_task_label text,
    sixth_task_sorting_index integer,
    sixth_task_sorting_order integer,
    task_key_index integer,
    task_label text,
    task_sorting_index integer,
    task_sorting_order integer,
    taskflow_enabled_flag text,
    taskflow_enabled_udasets text,
    template_key integer,
    third_task_key_index integer,
    third_task_label text,
    third_task_sorting_index integer,
    third_task_sorting_order integer,
    tmpl_desc text,
    tmpl_name text,
    topic_label text,
    trigger_enabled_flag text,
    udaset0_unique_constraint text,
    udaset1_unique_constraint text,
    udaset2_unique_constraint text,
    udaset3_unique_constraint text,
    udaset4_unique_constraint text,
    udaset6_unique_constraint text,
    udaset7_unique_constraint text,
    uda20 text,
    uda21 text,
    uda22 text,
    uda23 text,
    uda24 text,
    uda25 text,
    uda26 text,
    uda27 text,
    uda28 text,
    uda29 text,
    uda30 text,
    uda31 text,
    uda32 text,
    uda33 text,
    uda34 text,
    uda35 text,
    uda36 text,
    uda37 text,
    uda38 text,
    uda39 text,
    use_working_day_flag text
);
CREATE TABLE proj_version (
    being_verified_flag text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    is_archived_flag text DEFAULT 'N',
    last_modified_at timestamp DEFAULT now(),
    memo text,
    note text,
    proj_obj_key integer,
    reason text,
    reason_ext text,
    version integer,
    version_key integer,
    version_type text
);
CREATE TABLE project (
    actual_duration integer,
    actual_finish integer,
    actual_start integer,
    allow_proj_info_edit_by_manager text,
    apply_system_holiday_flag text DEFAULT 'N',
    assumptions text,
    authorized_at integer,
    baseline_duration integer,
    baseline_finish integer,
    baseline_start integer,
    budget bigint,
    check_task_access text,
    check_topic_access text,
    company_key integer,
    con_daily_report_enabled_flag text,
    constraints text,
    cost_mgt_enable_flag text,
    cp_float_criteria integer,
    cp_marked_by_flag text,
    create_from_template_key integer,
    created_by integer,
    customer_key integer,
    deliverables text,
    doc_delivery_enabled_flag text,
    doc_security_enabled_flag text,
    docversion_enabled_flag text,
    duration_at_completion integer,
    early_finish integer,
    early_start integer,
    email_notify_rules text,
    enabled_sda_sets text,
    enabled_uda_sets text,
    enabled_udaset_constraint text,
    end_date integer,
    external_links text,
    fifth_task_key_index integer,
    fifth_task_label text,
    fifth_task_sorting_index integer,
    fifth_task_sorting_order integer,
    finish_date_variance integer,
    fourth_task_key_index integer,
    fourth_task_label text,
    fourth_task_sorting_index integer,
    fourth_task_sorting_order integer,
    gantt_enabled_flag text,
    has_doc text,
    has_issue text,
    has_uda_set2_task text,
    has_uda_set3_task text,
    has_uda_set4_task text,
    has_uda_set6_task text,
    has_uda_set7_task text,
    is_archived_flag text DEFAULT 'N',
    is_doc_holder_flag text,
    is_dr_contract_frozen text,
    is_enabled_flag text,
    is_proj_photo_enabled_flag text,
    is_proj_setting_alterable_flag text,
    is_scheduled_flag text DEFAULT 'N',
    is_sp_proj_flag text,
    is_three_tier text,
    knowledge_type text,
    last_audited_by integer,
    late_finish integer,
    late_start integer,
    latest_version integer,
    load_customized_rpt_flag text,
    mars_enabled_flag text,
    objective text,
    original_duration integer,
    others text,
    planned_finish integer,
    planned_start integer,
    process_instance_key integer,
    process_key integer,
    prohibit_task_archive text,
    prohibit_task_batch_edit text,
    prohibit_task_move text,
    proj_bia_invisibility text,
    proj_desc text,
    proj_float integer,
    proj_id text,
    proj_importance integer,
    proj_name text,
    proj_obj_key integer,
    proj_office_address text,
    proj_owner_id text,
    proj_owner_key integer,
    proj_resource_enabled_flag text,
    proj_type text,
    project_management_type text,
    quality_issue_enabled_flag text,
    remaining_duration integer,
    resources text,
    sda0 text,
    sda1 text,
    sda2 text,
    sda3 text,
    sda4 text,
    sda5 text,
    sda6 text,
    sda7 text,
    sda8 text,
    sda9 text,
    sda10 text,
    sda11 text,
    sda12 text,
    sda13 text,
    sda14 text,
    sda15 text,
    sda16 text,
    sda17 text,
    sda18 text,
    sda19 text,
    second_task_key_index integer,
    second_task_label text,
    second_task_sorting_index integer,
    second_task_sorting_order integer,
    show_res_in_mandays_flag text,
    show_res_in_manmonths_flag text,
    sixth_task_key_index integer,
    sixth_task_label text,
    sixth_task_sorting_index integer,
    sixth_task_sorting_order integer,
    spi_by_old_formula_flag text,
    sponsor text,
    start_date integer,
    start_date_variance integer,
    state_instance_key integer,
    statistic_report_key integer,
    status integer,
    task_key_index integer,
    task_label text,
    task_sorting_index integer,
    task_sorting_order integer,
    taskflow_enabled_flag text,
    taskflow_enabled_udasets text,
    third_task_key_index integer,
    third_task_label text,
    third_task_sorting_index integer,
    third_task_sorting_order integer,
    topic_label text,
    trigger_enabled_flag text,
    udaset0_unique_constraint text,
    udaset1_unique_constraint text,
    udaset2_unique_constraint text,
    udaset3_unique_constraint text,
    udaset4_unique_constraint text,
    udaset6_unique_constraint text,
    udaset7_unique_constraint text,
    uda40 text,
    uda41 text,
    uda42 text,
    uda43 text,
    uda44 text,
    uda45 text,
    uda46 text,
    uda47 text,
    uda48 text,
    uda49 text,
    uda50 text,
    uda51 text,
    uda52 text,
    uda53 text,
    uda54 text,
    uda55 text,
    uda56 text,
    uda57 text,
    uda58 text,
    uda59 text,
    use_working_day_flag text,
    created_at timestamp DEFAULT now()
);
CREATE TABLE quality_issue_file (
    app_long_data text,
    app_short_data text,
    company_key integer,
    created_at timestamp,
    created_by integer,
    file_size integer,
    is_archived_flag text,
    issue_type_key integer,
    quality_issue_type integer,
    tag_file_obj_key integer
);
CREATE TABLE quick_projects (
    company_key integer,
    proj_obj_key integer,
    user_key integer
);
CREATE TABLE related_issue_autofilled (
    company_key integer,
    issue_type_from text,
    issue_type_to text,
    uda_ref_no_from text,
    uda_ref_no_to text
);
CREATE TABLE related_issues_of_issue (
    created_at timestamp DEFAULT now(),
    issue_obj_key integer,
    note text,
    related_issue_obj_key integer
);
CREATE TABLE request_for_viewing (
    company_key integer,
    created_at integer,
    created_by integer,
    expired_at integer,
    note text,
    obj_key integer,
    obj_type integer,
    processed_at integer,
    proj_obj_key integer,
    reason text,
    request_obj_key integer,
    status integer,
    summary text
);
CREATE TABLE res_category (
    company_key integer,
    containing text,
    is_archived_flag text DEFAULT 'N',
    name text,
    ot_cost double precision,
    parent_obj_key integer,
    rc_id text,
    rc_obj_key integer,
    rt_cost double precision,
    seq_no integer,
    type text
);
CREATE TABLE res_report (
    company_key integer,
    email_list text,
    email_time integer,
    email_to text,
    format text,
    proj_obj_key integer,
    query text,
    repeat_modifier text,
    repeat_type integer,
    report_key integer,
    report_name text,
    report_set integer,
    user_key integer
);
CREATE TABLE resource_usage (
    booked_on integer,
    company_key integer,
    ot double precision,
    proj_obj_key integer,
    rc_obj_key integer,
    res_obj_key integer,
    res_type text,
    root_obj_key integer,
    rt double precision,
    ru_obj_key integer,
    sl_obj_key integer,
    type text
);
CREATE TABLE rm_embs_mod_log (
    company_key integer,
    embs_obj_key integer,
    mod_log_key integer,
    modified_by integer,
    reason text
);
CREATE TABLE sc_log (
    company_key integer,
    created_at timestamp,
    created_by integer,
    draft_key integer,
    log_long_data text,
    log_short_data text,
    process_instance_key integer,
    proj_obj_key integer,
    sc_log_key integer,
    sc_log_type text
);
CREATE TABLE sc_log_attachment (
    app_long_data text,
    app_short_data text,
    attach_obj_key integer,
    attach_summary text,
    company_key integer,
    file_size integer,
    parent_obj_key integer,
    root_obj_key integer
);
CREATE TABLE schedule_activity (
    company_key integer,
    draft_key integer,
    duration integer,
    finish_date integer,
    is_milestone_flag text,
    proj_obj_key integer,
    sp double precision,
    start_date integer,
    task_obj_key integer
);
CREATE TABLE schedule_draft (
    being_verified_flag text,
    company_key integer,
    created_at timestamp,
    draft_key integer,
    is_archived_flag text,
    process_instance_key integer,
    proj_finish integer,
    proj_obj_key integer,
    proj_start integer,
    sp double precision,
    state_instance_key integer,
    status_day integer,
    version integer,
    version_type text
);
CREATE TABLE sda_def (
    allow_worker_edit text,
    appear_for_setting text,
    company_key integer,
    enabled_flag text,
    parent_obj_key integer,
    sda_allow_multiple_selection text,
    sda_attr1 text,
    sda_attr2 text,
    sda_attr3 text,
    sda_attr4 text,
    sda_attr5 text,
    sda_attr6 text,
    sda_default_selection_index integer,
    sda_is_in_summary_view text,
    sda_is_required text,
    sda_name text,
    sda_ref_no integer,
    sda_selections text,
    sda_seq_no integer,
    sda_set integer,
    sda_type integer,
    uda_set integer
);
CREATE TABLE sda_seq_no (
    parent_obj_key integer,
    sda_ref_no integer,
    sda_seq_no integer,
    uda_set integer
);
CREATE TABLE sda_set_base (
    allow_worker_edit text,
    appear_for_setting text,
    company_key integer,
    default_enabled text,
    sda_allow_multiple_selection text,
    sda_attr1 text,
    sda_attr2 text,
    sda_attr3 text,
    sda_attr4 text,
    sda_attr5 text,
    sda_attr6 text,
    sda_default_selection_index integer,
    sda_is_in_summary_view text,
    sda_is_required text,
    sda_name text,
    sda_ref_no integer,
    sda_selections text,
    sda_seq_no integer,
    sda_set integer,
    sda_type integer
);
CREATE TABLE sda_set_base_en (
    allow_worker_edit text,
    appear_for_setting text,
    company_key integer,
    default_enabled text,
    sda_allow_multiple_selection text,
    sda_attr1 text,
    sda_attr2 text,
    sda_attr3 text,
    sda_attr4 text,
    sda_attr5 text,
    sda_attr6 text,
    sda_default_selection_index integer,
    sda_is_in_summary_view text,
    sda_is_required text,
    sda_name text,
    sda_ref_no integer,
    sda_selections text,
    sda_seq_no integer,
    sda_set integer,
    sda_type integer
);
CREATE TABLE sda_set_base_gb (
    allow_worker_edit text,
    appear_for_setting text,
    company_key integer,
    default_enabled text,
    sda_allow_multiple_selection text,
    sda_attr1 text,
    sda_attr2 text,
    sda_attr3 text,
    sda_attr4 text,
    sda_attr5 text,
    sda_attr6 text,
    sda_default_selection_index integer,
    sda_is_in_summary_view text,
    sda_is_required text,
    sda_name text,
    sda_ref_no integer,
    sda_selections text,
    sda_seq_no integer,
    sda_set integer,
    sda_type integer
);
-- The task SDAs (set 0) that ProjectIF.createProject copies from company 0's base, in the user's language
-- (UdaIF.getSdaSetBases), into every new project's sda_def: SDA 9, the task name (task_key_index 10009,
-- AppConstants.CMD_PROJ_TASK_INDEX_TASKNAME), text.
INSERT INTO sda_set_base (company_key, sda_set, sda_ref_no, sda_name, sda_type, sda_seq_no, sda_is_in_summary_view, sda_selections, sda_default_selection_index, sda_allow_multiple_selection, allow_worker_edit, sda_is_required, default_enabled, appear_for_setting) VALUES
(0, 0, 9, U&'\4EFB\52D9\540D\7A31', 2, 1, 'Y', '', -1, 'N', 'Y', 'N', 'Y', 'Y');
INSERT INTO sda_set_base_en (company_key, sda_set, sda_ref_no, sda_name, sda_type, sda_seq_no, sda_is_in_summary_view, sda_selections, sda_default_selection_index, sda_allow_multiple_selection, allow_worker_edit, sda_is_required, default_enabled, appear_for_setting) VALUES
(0, 0, 9, 'Task name', 2, 1, 'Y', '', -1, 'N', 'Y', 'N', 'Y', 'Y');
INSERT INTO sda_set_base_gb (company_key, sda_set, sda_ref_no, sda_name, sda_type, sda_seq_no, sda_is_in_summary_view, sda_selections, sda_default_selection_index, sda_allow_multiple_selection, allow_worker_edit, sda_is_required, default_enabled, appear_for_setting) VALUES
(0, 0, 9, U&'\4EFB\52A1\540D\79F0', 2, 1, 'Y', '', -1, 'N', 'Y', 'N', 'Y', 'Y');
CREATE TABLE sda_set_def (
    company_key integer,
    sda_set integer,
    sda_set_description text,
    sda_set_name text
);
CREATE TABLE sda_set_def_en (
    company_key integer,
    sda_set integer,
    sda_set_description text,
    sda_set_name text
);
CREATE TABLE sda_set_def_gb (
    company_key integer,
    sda_set integer,
    sda_set_description text,
    sda_set_name text
);
CREATE TABLE security_token (
    company_key integer,
    created_at timestamp DEFAULT now(),
    expire_at integer,
    ip_address text,
    status text,
    token text,
    token_obj_key integer
);
CREATE TABLE shared_report (
    company_key integer,
    is_freq_report_flag text DEFAULT 'N',
    org_obj_key integer,
    parent_obj_key integer,
    report_key integer,
    report_type integer,
    user_key integer
);
CREATE TABLE signature_record (
    annotation_file_name text,
    company_key integer,
    counter_sign_info text,
    executed_at timestamp,
    executed_by_user_key integer,
    issue_obj_key integer,
    memo text,
    org_key integer,
    origin_executed_log text,
    process_instance_key integer,
    record_type integer,
    signature_file_name text,
    signature_key integer,
    state_instance_key integer,
    state_instance_name text,
    state_transition_instance_key integer,
    state_transition_instance_name text
);
CREATE TABLE skill_level (
    company_key integer,
    is_archived_flag text DEFAULT 'N',
    name text,
    ot_cost double precision,
    rc_obj_key integer,
    rt_cost double precision,
    seq_no integer,
    sl_obj_key integer
);
CREATE TABLE sp_app_progress_report (
    created_at timestamp DEFAULT now(),
    created_by integer,
    progress_begin_at integer,
    progress_key integer,
    progress_value double precision,
    proj_obj_key integer,
    version integer
);
CREATE TABLE sp_attachment (
    app_long_data text,
    app_short_data text,
    attach_obj_key integer,
    attach_summary text,
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    deleteded_at timestamp,
    deleteded_by integer,
    file_size integer,
    is_archived_flag text,
    last_modified_at timestamp DEFAULT now(),
    parent_obj_key integer,
    parent_type integer,
    report_key integer,
    root_obj_key integer
);
CREATE TABLE sp_budget (
    budget_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    fund_sum double precision,
    fund_sum_percent double precision,
    idb_fund double precision,
    idb_fund_percent double precision,
    is_archived_flag text,
    order_1_subject integer,
    order_2_subject integer,
    order_2_subject_ext text,
    order_3_subject integer,
    order_3_subject_ext text,
    order_4_subject integer,
    order_4_subject_ext text,
    owned_fund double precision,
    owned_fund_percent double precision,
    parent_obj_key integer,
    proj_obj_key integer,
    seq_no integer,
    valuate_description text,
    version integer
);
CREATE TABLE sp_budget_accumulation (
    accumulation_type text,
    actual_gov_fund double precision,
    actual_owned_fund double precision,
    budget_accumulation_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    frozen_plan_gov_fund bigint,
    frozen_plan_owned_fund bigint,
    is_archived_flag text DEFAULT 'N',
    note text,
    obj_key integer,
    parent_obj_key integer,
    plan_gov_fund double precision,
    plan_owned_fund double precision,
    previous_actual_gov_fund bigint,
    previous_actual_owned_fund bigint,
    proj_obj_key integer,
    report_key integer
);
CREATE TABLE sp_budget_expenditure (
    actual_fund_sum double precision,
    actual_gov_fund double precision,
    actual_owned_fund double precision,
    budget_subject integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    difference_description text,
    difference_fund_sum double precision,
    difference_gov_fund double precision,
    difference_owned_fund double precision,
    expenditure_key integer,
    is_archived_flag text DEFAULT 'N',
    plan_fund_sum double precision,
    plan_gov_fund double precision,
    plan_owned_fund double precision,
    proj_obj_key integer,
    seq_no integer,
    tree_level integer,
    tree_seq_no integer,
    valuate_type integer
);
CREATE TABLE sp_budget_settlement (
    actual_fund bigint,
    budget_settlement_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    is_archived_flag text,
    original_settlement_key integer,
    parent_obj_key integer,
    plan_fund bigint,
    previous_actual_fund bigint,
    proj_obj_key integer,
    report_key integer,
    settlement_type text,
    summary text
);
CREATE TABLE sp_manpower_requirement (
    created_at timestamp DEFAULT now(),
    created_by integer,
    education_qualifications integer,
    employed_state integer,
    experience text,
    gender integer,
    graduation_month integer,
    graduation_year integer,
    identification_numbers text,
    invested_month double precision,
    is_archived_flag text,
    manpower_key integer,
    name text,
    nationality integer,
    note text,
    official_rank integer,
    parent_obj_key integer,
    post text,
    proj_obj_key integer,
    seq_no integer,
    version integer,
    working_seniority double precision
);
CREATE TABLE sp_manpower_requirement_change (
    changed_at integer,
    changed_month double precision,
    changed_note text,
    changed_reason integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    education_qualifications integer,
    employed_state integer,
    experience text,
    gender integer,
    graduation_month integer,
    graduation_year integer,
    identification_numbers text,
    invested_month double precision,
    is_archived_flag text,
    manpower_key integer,
    name text,
    nationality integer,
    official_rank integer,
    original_manpower_key integer,
    post text,
    proj_obj_key integer,
    report_key integer,
    seq_no integer,
    working_seniority double precision
);
CREATE TABLE sp_mod_log (
    company_key integer,
    mod_log_key integer,
    modified_at timestamp,
    modified_by integer,
    reason text,
    sp_obj_key integer
);
CREATE TABLE sp_owned_curriculum_fund (
    actual_classes_count integer,
    actual_incoming_fund bigint,
    actual_people_count integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    curriculum_fund_key integer,
    is_archived_flag text,
    note text,
    obj_key integer,
    parent_obj_key integer,
    plan_classes_count integer,
    plan_people_count integer,
    proj_obj_key integer,
    report_key integer,
    seq_no integer,
    summary text
);
CREATE TABLE sp_owned_vendor_fund (
    contract_fund bigint,
    created_at timestamp DEFAULT now(),
    created_by integer,
    incoming_fund bigint,
    is_archived_flag text,
    note text,
    obj_key integer,
    parent_obj_key integer,
    proj_obj_key integer,
    report_key integer,
    seq_no integer,
    vendor_fund_key integer,
    vendor_name text
);
CREATE TABLE sp_phase_report (
    being_verified_flag text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    current_version integer,
    is_archived_flag text,
    is_formal_flag text,
    period_no integer,
    proj_obj_key integer,
    report_begin_at integer,
    report_finish_at integer,
    report_key integer,
    report_type text
);
CREATE TABLE sp_proj_additional_attr (
    capital_expenditure double precision,
    commissioned_unit integer,
    commissioned_unit_ext text,
    common_bidder text,
    contact_address text,
    contact_email text,
    contact_fax text,
    contact_name text,
    contact_phone text,
    contact_phone_ext text,
    contact_title text,
    contract_date integer,
    counseling_gov_fund double precision,
    counseling_owned_fund double precision,
    counseling_units_count integer,
    counseling_units_numbers integer,
    during_end_date integer,
    during_start_date integer,
    end_date integer,
    gov_commissioned_fund double precision,
    gov_grants_fund double precision,
    gov_others_fund double precision,
    gov_owned_fund double precision,
    has_counseling_flag text,
    has_investment_flag text,
    has_training_flag text,
    investment_count integer,
    investment_money double precision,
    on_job_count integer,
    on_job_hours integer,
    on_job_material_update_rate double precision,
    on_job_people integer,
    ordinary_expenditure double precision,
    participants_count integer,
    plan_cost_reduced double precision,
    plan_output_added double precision,
    plan_type integer,
    proj_obj_key integer,
    start_date integer,
    subcontract_enabled_flag text,
    training_count integer,
    training_gov_fund double precision,
    training_hours integer,
    training_material_update_rate double precision,
    training_owned_fund double precision,
    training_people integer,
    undertake_unit text,
    undertaker text,
    valuate_type integer,
    version integer
);
CREATE TABLE sp_proj_settings (
    company_key integer,
    proj_obj_key integer,
    rpt_period text
);
CREATE TABLE sp_report_additional_attr (
    accumulation_contract_fund bigint,
    created_at timestamp DEFAULT now(),
    created_by integer,
    is_archived_flag text DEFAULT 'N',
    is_ignored_flag text,
    note text,
    proj_obj_key integer,
    range_between0 integer,
    range_between1 integer,
    report_attr_key integer,
    report_category integer,
    report_key integer
);
CREATE TABLE sp_research_achievement (
    achievement_key integer,
    achievement_type integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    is_archived_flag text DEFAULT 'N',
    proj_obj_key integer,
    seq_no integer,
    xda0 text,
    xda1 text,
    xda2 text,
    xda3 text,
    xda4 text,
    xda5 text,
    xda6 text,
    xda7 text,
    xda8 text
);
CREATE TABLE sp_subproject (
    business_tax_commissioned_fund double precision,
    business_tax_owned_fund double precision,
    commissioned_fund double precision,
    created_at timestamp DEFAULT now(),
    created_by integer,
    is_archived_flag text,
    management_commissioned_fund double precision,
    management_owned_fund double precision,
    note text,
    original_labor_task_key integer,
    others_commissioned_fund double precision,
    others_owned_fund double precision,
    owned_fund double precision,
    parent_obj_key integer,
    proj_obj_key integer,
    public_commissioned_fund double precision,
    public_owned_fund double precision,
    salary_commissioned_fund double precision,
    salary_owned_fund double precision,
    seq_no integer,
    subproject_key integer,
    subproject_summary text,
    subproject_unit text,
    version integer
);
CREATE TABLE sp_subproject_info (
    actual_subcontract_unit text,
    actual_subproject_summary text,
    contract_commissioned_fund double precision,
    contract_fund_sum double precision,
    contract_owned_fund double precision,
    created_at timestamp DEFAULT now(),
    created_by integer,
    is_archived_flag text,
    note text,
    original_labor_task_key integer,
    original_subproject_key integer,
    plan_subcontract_unit text,
    plan_subproject_summary text,
    proj_obj_key integer,
    report_key integer,
    seq_no integer,
    status integer,
    subproject_budget double precision,
    subproject_key integer,
    verified_finish_season integer
);
CREATE TABLE sp_task_additional_attr (
    access_list text,
    contain_tasks text,
    gov_commissioned_fund double precision,
    gov_grants_fund double precision,
    gov_others_fund double precision,
    gov_owned_fund double precision,
    has_task text,
    is_archived_flag text,
    parent_obj_key integer,
    subteam_access_list text,
    task_obj_key integer,
    user_group_access_list text,
    version integer
);
CREATE TABLE sp_working_progress (
    actual_finish integer,
    actual_progress double precision,
    actual_start integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    executive_summary text,
    is_archived_flag text DEFAULT 'N',
    note text,
    obj_key integer,
    progress_key integer,
    proj_obj_key integer,
    report_key integer
);
CREATE TABLE spi_params (
    company_key integer,
    proj_obj_key integer,
    warning double precision,
    reminding double precision,
    spi_option integer
);
CREATE TABLE state_cond_def (
    arg1_category integer,
    arg1_key integer,
    arg2_category integer,
    arg2_key integer,
    company_key integer,
    parent_obj_key integer,
    process_key integer,
    sda_set integer,
    state_cond_def_key integer,
    state_key integer,
    uda_set integer
);
CREATE TABLE state_def (
    company_key integer,
    default_state_key integer,
    display text,
    due integer,
    email_flag text,
    email_to text,
    external_workflow_flag text,
    is_conditional_state_flag text,
    is_finished_state_flag text,
    is_multi_decision_flag text,
    is_rejected_state_flag text,
    org_keys_for_browser text,
    org_keys_for_org_member text,
    org_keys_for_org_mgr text,
    org_keys_for_pm text,
    org_keys_for_worker text,
    permission integer,
    process_key integer,
    push_notification_flag text,
    state_key integer,
    state_name text,
    state_tran_key_for_pass integer,
    state_tran_key_for_reject integer,
    state_type text
);
CREATE TABLE state_email_rule_setting (
    before_or_after integer,
    email_flag text,
    email_time_diff integer,
    email_to text,
    extra_email_to text,
    push_notification_flag text,
    push_notification_keys text,
    push_notification_names text,
    repeat_every_n_day integer,
    rule_name text,
    rule_obj_key integer,
    state_key integer,
    subject text
);
CREATE TABLE state_instance (
    company_key integer,
    display text,
    due integer,
    electors integer,
    email_flag text,
    email_to text,
    external_workflow_flag text,
    is_conditional_state_flag text,
    is_finished_state_flag text,
    is_multi_decision_flag text,
    is_rejected_state_flag text,
    org_keys_for_browser text,
    org_keys_for_org_member text,
    org_keys_for_org_mgr text,
    org_keys_for_pm text,
    org_keys_for_worker text,
    permission integer,
    process_instance_key integer,
    process_key integer,
    push_notification_flag text,
    sda text,
    state_instance_key integer,
    state_instance_name text,
    state_key integer,
    state_tran_inst_key_for_pass integer,
    state_tran_inst_key_for_reject integer,
    state_type text
);
CREATE TABLE state_instance_email_rule (
    email_flag text,
    email_to_user_id text,
    executed_by integer,
    extra_email_to text,
    obj_key integer,
    proj_obj_key integer,
    push_notification_flag text,
    push_notification_keys text,
    push_notification_names text,
    repeat_every_n_day integer,
    rule_obj_key integer,
    state_instance_key integer,
    subject text,
    time_to_send timestamp,
    uda_set integer
);
CREATE TABLE state_trans_cond_instance (
    arg1_category integer,
    arg1_key integer,
    arg2_category integer,
    arg2_key integer,
    arg1 text,
    arg2 text,
    arg3 text,
    company_key integer,
    is_default_transition_flag text,
    math_symbol1 text,
    math_symbol2 text,
    parent_obj_key integer,
    process_instance_key integer,
    process_key integer,
    sda_set integer,
    state_instance1_key integer,
    state_instance2_key integer,
    state_transition_instance_key integer,
    type text,
    uda_set integer
);
CREATE TABLE state_transition (
    action text,
    company_key integer,
    direction_flag text,
    process_key integer,
    state1_key integer,
    state2_key integer,
    state_transition_key integer
);
CREATE TABLE state_transition_conditional (
    arg1 text,
    arg2 text,
    arg3 text,
    company_key integer,
    is_default_transition_flag text,
    math_symbol1 text,
    math_symbol2 text,
    process_key integer,
    state1_key integer,
    state2_key integer,
    state_transition_key integer,
    type text
);
CREATE TABLE state_transition_instance (
    action text,
    company_key integer,
    direction_flag text,
    process_instance_key integer,
    process_key integer,
    state_instance1_key integer,
    state_instance2_key integer,
    state_transition_instance_key integer
);
CREATE TABLE status (
    company_key integer,
    created_at timestamp,
    created_by integer,
    is_archived_flag text,
    is_completed_flag text,
    parent_obj_key integer,
    priority double precision,
    proj_obj_key integer,
    status_name text,
    status_obj_key integer
);
CREATE TABLE task (
    abs_weight integer,
    access_list text,
    company_key integer,
    contain_tasks text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    created_from_mpp_flag text,
    has_doc text,
    has_issue text,
    has_task text,
    has_uda_set2_task text,
    has_uda_set3_task text,
    has_uda_set4_task text,
    has_uda_set6_task text,
    has_uda_set7_task text,
    is_archived_flag text DEFAULT 'N',
    is_milestone_flag text,
    knowledge_type text,
    last_modified_at timestamp DEFAULT now(),
    locked text,
    locked_by integer,
    locked_columns_ref_numbers text,
    mpp_task_unique_id integer,
    on_cp_flag text,
    org_access_list text,
    parent_obj_key integer,
    percentage_est_method integer,
    process_instance_key integer,
    process_key integer,
    proj_obj_key integer,
    sda_set integer,
    sda0 text,
    sda1 text,
    sda2 text,
    sda3 text,
    sda4 text,
    sda5 text,
    sda6 text,
    sda7 text,
    sda8 text,
    sda9 text,
    sda10 text,
    sda11 text,
    sda12 text,
    sda13 text,
    sda14 text,
    sda15 text,
    sda16 text,
    sda17 text,
    sda18 text,
    sda19 text,
    seq_no integer,
    state_instance_key integer,
    state_key integer,
    subteam_access_list text,
    task_desc text,
    task_id text,
    task_obj_key integer,
    task_owner_key integer,
    task_summary text,
    uda_set integer,
    uda0 text,
    uda1 text,
    uda2 text,
    uda3 text,
    uda4 text,
    uda5 text,
    uda6 text,
    uda7 text,
    uda8 text,
    uda9 text,
    uda10 text,
    uda11 text,
    uda12 text,
    uda13 text,
    uda14 text,
    uda15 text,
    uda16 text,
    uda17 text,
    uda18 text,
    uda19 text,
    uda60 text,
    uda61 text,
    uda62 text,
    uda63 text,
    uda64 text,
    uda65 text,
    uda66 text,
    uda67 text,
    uda68 text,
    uda69 text,
    uda70 text,
    uda71 text,
    uda72 text,
    uda73 text,
    uda74 text,
    uda75 text,
    uda76 text,
    uda77 text,
    uda78 text,
    uda79 text,
    user_group_access_list text,
    weight integer
);
CREATE TABLE task_constraint (
    constraint_date integer,
    constraint_type integer,
    task_obj_key integer
);
CREATE TABLE task_dependency (
    constraint_type integer,
    dependant_obj_key integer,
    lag integer,
    task_obj_key integer
);
CREATE TABLE task_notification (
    additional_cond_obj_keys text,
    company_key integer,
    main_cond_obj_key integer,
    notify_obj_key integer,
    notify_type_flag text,
    proj_obj_key integer,
    rule_obj_key integer,
    send_as_outlook_event_flag text
);
CREATE TABLE task_notification_record (
    company_key integer,
    noticed_at integer,
    obj_key integer,
    proj_obj_key integer,
    rule_obj_key integer
);
CREATE TABLE task_report (
    company_key integer,
    email_list text,
    email_time integer,
    email_to text,
    format text,
    grouping_attrs text,
    is_public text,
    proj_obj_key integer,
    query text,
    repeat_modifier text,
    repeat_type integer,
    report_key integer,
    report_name text,
    show_created_at text,
    show_created_by text,
    show_is_archived text,
    show_last_modified_at text,
    show_owner text,
    show_path text,
    show_state text,
    show_task_desc text,
    show_task_filter text,
    show_task_id text,
    show_task_status text,
    show_topic_owner text,
    show_wbs_code text,
    sorting_attrs text,
    task_attrs text,
    topic_attrs text,
    uda_set integer,
    user_key integer
);
CREATE TABLE task_report_rule (
    do_avg text,
    do_max text,
    do_min text,
    do_sum text,
    report_key integer,
    uda_ref_no integer
);
CREATE TABLE task_schedule (
    actual_duration integer,
    actual_finish integer,
    actual_start integer,
    company_key integer,
    duration_at_completion integer,
    early_finish integer,
    early_start integer,
    estimated_finish integer,
    finish_date_variance integer,
    late_finish integer,
    late_start integer,
    original_duration integer,
    planned_finish integer,
    planned_start integer,
    proj_obj_key integer,
    remaining_duration integer,
    start_date_variance integer,
    task_obj_key integer,
    total_float integer
);
CREATE TABLE taskflow_log (
    company_key integer,
    executed_at timestamp,
    executed_by integer,
    log_key integer,
    process_instance_key integer,
    reject_flag_for_ballot text,
    state_instance_key integer,
    state_transition_instance_key integer
);
CREATE TABLE time_code (
    company_key integer,
    is_archived_flag text DEFAULT 'N',
    proj_obj_key integer,
    timecode_id text,
    timecode_key integer,
    timecode_name text
);
CREATE TABLE time_sheet (
    company_key integer,
    ot double precision,
    ot_note text,
    report_day integer,
    report_obj_key integer,
    rt double precision,
    rt_note text,
    task_obj_key integer,
    timecode_key integer,
    user_key integer
);
CREATE TABLE time_sheet_audit (
    audit_key integer,
    company_key integer,
    owner_key integer,
    reject_comment text,
    status integer,
    time_range_end integer,
    time_range_start integer,
    time_sheet_type text
);
CREATE TABLE time_sheet_audit_log (
    audit_key integer,
    audit_log_key integer,
    modified_at timestamp DEFAULT now(),
    modified_by integer,
    new_status integer,
    old_status integer,
    reason text
);
CREATE TABLE time_sheet_log (
    modified_at timestamp DEFAULT now(),
    modified_by integer,
    modified_type integer,
    target_date integer,
    target_modify_ot double precision,
    target_modify_ot_note text,
    target_modify_rt double precision,
    target_modify_rt_note text,
    target_owner_key integer,
    target_task_name text,
    target_task_obj_key integer,
    time_sheet_type text
);
CREATE TABLE tm_alarm (
    alarm_hhmm integer,
    alarm_type integer,
    alarm_yyyymmdd integer,
    company_key integer,
    cond_obj_key integer,
    early_time integer,
    obj_key integer,
    rule_obj_key integer
);
CREATE TABLE tm_calendar (
    cal_date integer,
    cal_desc text,
    cal_obj_key integer,
    cal_type text DEFAULT 'H',
    company_key integer,
    created_by integer,
    proj_obj_key integer,
    repeat_end_date integer,
    repeat_gap integer,
    repeat_modifier text,
    repeat_type integer
);
CREATE TABLE tm_doc (
    access_list text,
    app_long_data text,
    app_short_data text,
    author integer,
    company_key integer,
    confidentiality_key integer,
    convert_to_pdf_flag text,
    convert_to_pdf_size integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    curr_version text,
    deleted_at timestamp,
    deleted_by integer,
    doc_obj_key integer,
    doc_security_enabled_flag text,
    doc_server_id text,
    doc_size integer,
    doc_summary text,
    doc_type integer,
    doc_version_def_key integer,
    folder_obj_key integer,
    is_archived_flag text,
    is_frozen_flag text DEFAULT 'N',
    is_required_flag text,
    is_subdoc text,
    knowledge_type text,
    last_modified_at timestamp,
    note text,
    org_access_list text,
    parent_obj_key integer,
    photo_date text,
    photo_location text,
    policy_obj_key integer,
    prev_version text,
    process_instance_key integer,
    process_key integer,
    restrict_actual_date text,
    root_obj_key integer,
    sda0 text,
    sda1 text,
    sda2 text,
    sda3 text,
    sda4 text,
    sda5 text,
    sda6 text,
    sda7 text,
    sda8 text,
    sda9 text,
    sda10 text,
    sda11 text,
    sda12 text,
    sda13 text,
    sda14 text,
    sda15 text,
    sda16 text,
    sda17 text,
    sda18 text,
    sda19 text,
    seq_no integer,
    serial_number text,
    state_instance_key integer,
    state_key integer,
    subteam_access_list text,
    to_be_filled integer,
    uda0 text,
    uda1 text,
    uda2 text,
    uda3 text,
    uda4 text,
    uda5 text,
    uda6 text,
    uda7 text,
    uda8 text,
    uda9 text,
    uda10 text,
    uda11 text,
    uda12 text,
    uda13 text,
    uda14 text,
    uda15 text,
    uda16 text,
    uda17 text,
    uda18 text,
    uda19 text,
    uda60 text,
    uda61 text,
    uda62 text,
    uda63 text,
    uda64 text,
    uda65 text,
    uda66 text,
    uda67 text,
    uda68 text,
    uda69 text,
    uda70 text,
    uda71 text,
    uda72 text,
    uda73 text,
    uda74 text,
    uda75 text,
    uda76 text,
    uda77 text,
    uda78 text,
    uda79 text,
    uploaded_flag text,
    user_group_access_list text,
    verified_at text,
    w_locked text,
    w_locked_by integer
);
CREATE TABLE tm_group (
    company_key integer,
    description text,
    group_id text,
    group_key integer,
    group_name text,
    status text
);
CREATE TABLE tm_log (
    company_key integer,
    message text,
    user_key integer
);
CREATE TABLE tm_mail (
    body text,
    company_key integer,
    contact_list text,
    func_mgr_uid_specified_in_uda text,
    mail_obj_key integer,
    mail_to text,
    proj_obj_key integer,
    rcpt_list text,
    repeat_gap integer,
    rule_obj_key integer,
    sub_teams text,
    subject text,
    uid_specified_in_uda text,
    user_group_list text
);
CREATE TABLE tm_mail_repeater (
    additional_cond_obj_keys text,
    begin_at integer,
    company_key integer,
    last_applied_at integer,
    mail_obj_key integer,
    main_cond_obj_key integer,
    obj_key integer,
    proj_obj_key integer,
    rule_obj_key integer
);
CREATE TABLE tm_photo (
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    file_name text,
    file_type text,
    folder_obj_key integer,
    is_photo_deleted text DEFAULT 'N',
    last_modified_at timestamp DEFAULT now(),
    parent_obj_key integer,
    photo_date text,
    photo_location text,
    photo_name text,
    photo_note text,
    photo_obj_key integer,
    photo_size integer,
    photo_type integer,
    root_obj_key integer,
    seq_no integer
);
CREATE TABLE tm_resource (
    attr1 text,
    attr2 text,
    attr3 text,
    attr4 text,
    company_key integer,
    created_by integer,
    ot_cost double precision,
    rc_obj_key integer,
    res_name text,
    res_obj_key integer,
    root_obj_key integer,
    rt_cost double precision,
    seq_no integer,
    sl_obj_key integer,
    status text DEFAULT 'A',
    type text,
    created_at timestamp DEFAULT now(),
    last_modified_at timestamp DEFAULT now()
);
CREATE TABLE tm_user (
    about_me text,
    admin_by_id text,
    admin_by_key integer,
    attr1 text,
    attr2 text,
    attr3 text,
    attr4 text,
    captcha_enabled text,
    career text,
    class_level integer,
    company_key integer,
    contact_address text,
    cost_over_time integer,
    cost_std_time integer,
    count_login_error integer,
    created_at timestamp,
    default_login_goto text,
    doc_server_id text,
    email text,
    ex_department_name text,
    expertise text,
    ext_directed_org_list text,
    fax text,
    history_passwd1 text,
    history_passwd2 text,
    home_phone text,
    identity_number text,
    is_archived_flag text,
    is_from_ldap_flag text,
    is_org_supervisor_flag text,
    last_login timestamp,
    last_login_error timestamp,
    ldap_cn text,
    ldap_id text,
    ldap_ou text,
    load_welcome_page_flag text,
    mobile_email text,
    mobile_phone text,
    org_obj_key integer,
    org_type integer,
    passwd text,
    password_last_changed timestamp,
    prefix text,
    recent_bp_obj_keys text,
    recent_proj_obj_keys text,
    reset_passwd text DEFAULT 'Y',
    residence_address text,
    seq_no integer,
    sex text,
    title text,
    user_id text,
    user_key integer,
    user_license_type text,
    user_module_setting text,
    user_name text,
    user_roles text,
    user_status text,
    user_type integer,
    valid_duration integer,
    vintage text,
    work_phone text,
    work_phone_ext text
);
CREATE TABLE to_do (
    created_at timestamp DEFAULT now(),
    deadline timestamp,
    obj_key integer,
    obj_type integer,
    process_instance_key integer,
    proj_obj_key integer,
    state_instance_key integer,
    summary text,
    to_do_desc text,
    to_do_key integer,
    to_do_type integer
);
CREATE TABLE todo_owner (
    company_key integer,
    obj_key integer,
    obj_type integer,
    todo_owner text
);
CREATE TABLE todo_owner_mapping (
    company_key integer,
    origin_todo_owner_key integer,
    todo_key integer,
    todo_owner_is_user_group_flag text,
    todo_owner_key integer
);
CREATE TABLE topic (
    abs_weight integer,
    access_list text,
    company_key integer,
    contain_topics text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    has_doc text,
    has_issue text,
    has_task text,
    has_topic text,
    has_uda_set2_task text,
    has_uda_set3_task text,
    has_uda_set4_task text,
    has_uda_set6_task text,
    has_uda_set7_task text,
    is_archived_flag text DEFAULT 'N',
    is_doc_holder_flag text,
    is_milestone_flag text,
    knowledge_type text,
    last_modified_at timestamp DEFAULT now(),
    org_access_list text,
    parent_obj_key integer,
    policy_obj_key integer,
    process_instance_key integer,
    process_key integer,
    proj_obj_key integer,
    seq_no integer,
    state_instance_key integer,
    state_key integer,
    subteam_access_list text,
    topic_desc text,
    topic_obj_key integer,
    topic_owner_key integer,
    topic_summary text,
    uda20 text,
    uda21 text,
    uda22 text,
    uda23 text,
    uda24 text,
    uda25 text,
    uda26 text,
    uda27 text,
    uda28 text,
    uda29 text,
    uda30 text,
    uda31 text,
    uda32 text,
    uda33 text,
    uda34 text,
    uda35 text,
    uda36 text,
    uda37 text,
    uda38 text,
    uda39 text,
    uda80 text,
    uda81 text,
    uda82 text,
    uda83 text,
    uda84 text,
    uda85 text,
    uda86 text,
    uda87 text,
    uda88 text,
    uda89 text,
    uda90 text,
    uda91 text,
    uda92 text,
    uda93 text,
    uda94 text,
    uda95 text,
    uda96 text,
    uda97 text,
    uda98 text,
    uda99 text,
    user_group_access_list text,
    weight integer
);
CREATE TABLE trigger_condition (
    case_on integer,
    cond_obj_key integer,
    is_floating_condition_flag text,
    logical_operator text,
    operator integer,
    rule_obj_key integer,
    threshold text,
    tolerance text,
    uda_ref_no integer,
    uda_set integer
);
CREATE TABLE trigger_log (
    action text,
    company_key integer,
    obj_key integer,
    trigger_log_key integer,
    triggered_at timestamp,
    triggered_by integer
);
CREATE TABLE trigger_param (
    company_key integer,
    param_obj_key integer,
    rule_obj_key integer,
    seq_no integer,
    value text,
    value_col integer
);
CREATE TABLE trigger_rule (
    alert_obj_key integer,
    apply_for_flag text,
    is_archived_flag text,
    is_enabled_flag text,
    moveto_obj_key integer,
    proj_obj_key integer,
    rule_name text,
    rule_obj_key integer,
    service_obj_key integer,
    to_alert_flag text,
    to_archive_flag text,
    to_do_remote_call_flag text,
    to_email_flag text,
    to_moveto_flag text,
    to_set_value_flag text,
    uda_ref_no integer,
    uda_set integer,
    uda_value text
);
CREATE TABLE uda_def (
    aggregate_from_flag text,
    aggregation_pattern text,
    allow_edit_user_groups text,
    allow_lock_user_groups text,
    allow_view_user_groups text,
    allow_worker_edit text,
    company_key integer,
    parent_obj_key integer,
    uda_allow_multiple_selection text,
    uda_attr1 text,
    uda_attr2 text,
    uda_attr3 text,
    uda_attr4 text,
    uda_attr5 text,
    uda_attr6 text,
    uda_default_selection_index integer,
    uda_is_in_summary_view text,
    uda_is_required text,
    uda_name text,
    uda_ref_no integer,
    uda_select_print_type text,
    uda_selections text,
    uda_seq_no integer,
    uda_set integer,
    uda_type integer
);
CREATE TABLE usage (
    act_doc_count integer DEFAULT 0,
    act_task_count integer DEFAULT 0,
    act_topic_count integer DEFAULT 0,
    as_of_date timestamp,
    company_key integer,
    disk_usage numeric,
    inact_doc_count integer DEFAULT 0,
    inact_task_count integer DEFAULT 0,
    inact_topic_count integer DEFAULT 0,
    proj_obj_key integer
);
CREATE TABLE used_security_tokens (
    token_obj_key integer,
    used_at timestamp
);
CREATE TABLE user_relations (
    company_key integer,
    staff_org_obj_key integer,
    staff_user_key integer,
    user_key integer
);
CREATE TABLE vendor (
    address text,
    agent_key integer,
    company_key integer,
    contact text,
    contact_info text,
    email text,
    fax text,
    industry text,
    phone text,
    responsible_person text,
    vat_number text,
    vendor_key integer
);
CREATE TABLE work_month_settings (
    company_key integer,
    convert_option integer,
    convert_ratio integer,
    proj_obj_key integer
);
CREATE TABLE workitem (
    company_key integer,
    created_at timestamp,
    created_by integer,
    description text,
    hours_planned double precision,
    hours_spent double precision,
    id integer,
    is_archived_flag text,
    last_modified_at timestamp,
    owner integer,
    parent_obj_key integer,
    priority double precision,
    proj_obj_key integer,
    status_obj_key integer,
    summary text,
    version integer,
    workitem_obj_key integer
);
CREATE TABLE worksheet_app (
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    func_enabled integer DEFAULT 0,
    group_key integer,
    group_obj_key integer,
    has_issue text,
    mars_enabled_flag text DEFAULT 'N',
    taskflow_enabled_flag text DEFAULT 'N',
    trigger_enabled_flag text DEFAULT 'N',
    udaset0_unique_constraint text,
    uda0 text,
    uda1 text,
    uda2 text,
    uda3 text,
    uda4 text,
    uda5 text,
    uda6 text,
    uda7 text,
    uda8 text,
    uda9 text,
    uda10 text,
    uda11 text,
    uda12 text,
    uda13 text,
    uda14 text,
    uda15 text,
    uda16 text,
    uda17 text,
    uda18 text,
    uda19 text,
    word_issue_enabled_flag text,
    wsa_bia_invisibility text,
    wsa_desc text,
    wsa_enabled_flag text,
    wsa_name text,
    wsa_obj_key integer,
    wsa_owner_key integer,
    wsa_setting text,
    wsam_key_index text,
    wsam_label text,
    wsam_sorting_index text,
    wsam_sorting_order text
);
CREATE TABLE worksheet_group (
    company_key integer,
    group_key integer,
    group_name text,
    priority double precision
);
CREATE TABLE wsa_mars_enabled (
    company_key integer,
    is_archived_app_flag text,
    is_archived_flag text DEFAULT 'N',
    issue_type_key integer,
    issue_type_seq_no double precision DEFAULT 0,
    related_issue_types text,
    wsa_obj_key integer
);
CREATE TABLE wsa_master (
    access_list text,
    company_key integer,
    contain_wsam text,
    created_at timestamp DEFAULT now(),
    created_by integer,
    group_key integer,
    has_issue text,
    has_wsam text,
    is_archived_flag text DEFAULT 'N',
    is_group_flag text DEFAULT 'N',
    last_audited_by integer,
    last_modified_at timestamp DEFAULT now(),
    locked text,
    locked_by integer,
    org_access_list text,
    parent_obj_key integer,
    seq_no integer,
    subteam_access_list text,
    uda20 text,
    uda21 text,
    uda22 text,
    uda23 text,
    uda24 text,
    uda25 text,
    uda26 text,
    uda27 text,
    uda28 text,
    uda29 text,
    uda30 text,
    uda31 text,
    uda32 text,
    uda33 text,
    uda34 text,
    uda35 text,
    uda36 text,
    uda37 text,
    uda38 text,
    uda39 text,
    uda40 text,
    uda41 text,
    uda42 text,
    uda43 text,
    uda44 text,
    uda45 text,
    uda46 text,
    uda47 text,
    uda48 text,
    uda49 text,
    uda50 text,
    uda51 text,
    uda52 text,
    uda53 text,
    uda54 text,
    uda55 text,
    uda56 text,
    uda57 text,
    uda58 text,
    uda59 text,
    user_group_access_list text,
    wsa_obj_key integer,
    wsam_desc text,
    wsam_id text,
    wsam_name text,
    wsam_obj_key integer,
    wsam_owner_key integer,
    wsam_setting text
);
CREATE TABLE wsa_master_no (
    company_key integer,
    master_no integer,
    wsa_obj_key integer
);
CREATE TABLE wsa_news (
    company_key integer,
    created_at timestamp DEFAULT now(),
    created_by integer,
    expiration_date timestamp,
    is_archived_flag text DEFAULT 'N',
    last_modified_at timestamp DEFAULT now(),
    parent_obj_key integer,
    wsa_news_desc text,
    wsa_news_is_html text,
    wsa_news_obj_key integer,
    wsa_news_summary text,
    wsa_obj_key integer
);
CREATE TABLE customer_user (
    company_key integer,
    user_key integer,
    customer_user_type integer,
    bank_account text,
    bank_branch text,
    bank_name text,
    mailing_address text,
    personal_info_valid_duration integer,
    personal_website text,
    secretary_email text,
    secretary_name text,
    secretary_phone text
);
CREATE TABLE vendor_user (
    company_key integer,
    user_key integer,
    vendor_user_type integer,
    bank_account text,
    bank_branch text,
    bank_name text,
    mailing_address text,
    personal_info_valid_duration integer,
    personal_website text,
    secretary_email text,
    secretary_name text,
    secretary_phone text
);
CREATE TABLE signature_file_log (
    company_key integer,
    user_key integer,
    hash_value text
);
CREATE TABLE push_notification_token (
    company_key integer,
    user_id text,
    package_name text,
    token text,
    created_at timestamp DEFAULT now(),
    send_success_count integer DEFAULT 0,
    send_failure_count integer DEFAULT 0
);
CREATE TABLE user_mainpage_conf (
    company_key integer,
    user_key integer,
    remaining_days_scale integer,
    remaining_days_max_remain_days integer,
    remaining_days_max_delay_days integer,
    milestones_scale integer,
    milestones_days_before_today integer,
    milestones_days_after_today integer,
    forum_info_days_before_today integer,
    mainpage_field_setting text
);
CREATE TABLE user_homepage_conf (
    company_key integer,
    user_key integer,
    layout text
);
CREATE TABLE edashboard_auth (
    company_key integer,
    user_key integer,
    is_admin_flag text
);
CREATE TABLE action (
    company_key integer,
    issue_obj_key integer,
    action_obj_key integer,
    summary text,
    description text,
    action_state_key integer,
    created_by integer,
    created_at timestamp DEFAULT now(),
    last_modified_at timestamp DEFAULT now(),
    owner integer,
    plan_start timestamp,
    plan_finish timestamp,
    actual_finish timestamp,
    memo text,
    process_key integer,
    process_instance_key integer,
    workflow_state_key integer,
    workflow_state_instance_key integer,
    is_archived_flag text DEFAULT 'N'
);

ALTER TABLE proj_default_page ADD CONSTRAINT proj_default_page_proj_user UNIQUE (proj_obj_key, user_key);

-- Read-only views
CREATE VIEW bulletin_reply_count AS
SELECT company_key, bb_obj_key, COUNT(*) AS reply_count
  FROM bulletin_post WHERE parent_post_key > 0 AND is_deleted_flag = 'N'
  GROUP BY company_key, bb_obj_key;
CREATE VIEW bulletin_post_view AS
SELECT bp.*, bb.title, bb.knowledge_type, COALESCE(bp.last_replied_at, bp.created_at) AS last_accessed_at
  FROM bulletin_post bp JOIN bulletin_board bb ON bb.bb_obj_key = bp.bb_obj_key
 WHERE bp.is_deleted_flag = 'N';
CREATE VIEW doc_parent_obj_type AS
SELECT d.doc_obj_key, o.obj_type AS parent_obj_type
  FROM tm_doc d JOIN obj_ref o ON o.obj_key = d.parent_obj_key;
CREATE VIEW drawing_list AS
SELECT company_key, user_key, proj_obj_key, report_key, report_name, query, attrs, created_at, last_modified_at
  FROM doc_report WHERE report_type = 'D';
CREATE VIEW transmittal AS
SELECT r.company_key, r.user_key, r.proj_obj_key, r.report_key, r.report_name, r.query, r.attrs, r.created_at, r.last_modified_at,
       t.id, t.sn, t.unit, t.org, t.person, t.person_cc, t.address, t.issued_by, t.issued_at, t.received_at, t.original_sn,
       t.engineering_sn, t.description, t.note, t.knowledges, t.is_abandoned_flag
  FROM doc_report r JOIN doc_report_transmittal t
    ON t.company_key = r.company_key AND t.proj_obj_key = r.proj_obj_key AND t.report_key = r.report_key
 WHERE r.report_type = 'T';
CREATE VIEW percent_completion_view AS
SELECT DISTINCT ON (obj_key) obj_key, percentage AS percent_completion
  FROM percent_completion WHERE committed_flag = 'Y'
 ORDER BY obj_key, committed_at DESC;
CREATE VIEW proj_latest_baseline_view AS
SELECT proj_obj_key, MAX(draft_key) AS latest_baseline_key
  FROM schedule_draft WHERE version_type = 'B' AND is_archived_flag = 'N'
 GROUP BY proj_obj_key;
CREATE VIEW human_resource_view AS
SELECT r.res_obj_key, r.root_obj_key, r.company_key, r.type, r.seq_no, r.res_name, r.rc_obj_key, r.sl_obj_key,
       r.rt_cost, r.ot_cost, rc.rt_cost AS rc_rt_cost, rc.ot_cost AS rc_ot_cost, sl.rt_cost AS sl_rt_cost, sl.ot_cost AS sl_ot_cost,
       r.status, r.root_obj_key AS user_key, u.org_obj_key, r.created_by, cu.user_id AS created_by_id, r.created_at, r.last_modified_at,
       r.attr1, r.attr2, r.attr3, r.attr4
  FROM tm_resource r
  LEFT JOIN res_category rc ON rc.rc_obj_key = r.rc_obj_key
  LEFT JOIN skill_level sl ON sl.sl_obj_key = r.sl_obj_key
  LEFT JOIN tm_user u ON u.user_key = r.root_obj_key
  LEFT JOIN tm_user cu ON cu.user_key = r.created_by
 WHERE r.type = 'H';
CREATE VIEW user_cost_view AS
SELECT company_key, user_key, rt_cost, ot_cost, rc_rt_cost, rc_ot_cost, sl_rt_cost, sl_ot_cost
  FROM human_resource_view WHERE user_key > 0 AND status = 'A';
CREATE VIEW user_proj_cost_view AS
SELECT m.company_key, m.proj_obj_key, m.user_key, h.rt_cost, h.ot_cost, h.rc_rt_cost, h.rc_ot_cost, h.sl_rt_cost, h.sl_ot_cost
  FROM proj_member_res_mapping m JOIN human_resource_view h ON h.res_obj_key = m.res_obj_key;
CREATE VIEW related_issues_of_workitem AS
SELECT r.issue_obj_key AS obj_key, r.related_issue_obj_key, r.note, r.created_at, i.root_obj_key
  FROM related_issues_of_issue r JOIN issue i ON i.issue_obj_key = r.related_issue_obj_key
 WHERE NOT EXISTS (SELECT 1 FROM issue w WHERE w.issue_obj_key = r.issue_obj_key);
CREATE VIEW taskflow_ballot_view AS
SELECT process_instance_key, state_instance_key, COUNT(DISTINCT executed_by) AS ballot
  FROM taskflow_log WHERE reject_flag_for_ballot IS DISTINCT FROM 'Y'
 GROUP BY process_instance_key, state_instance_key;
CREATE VIEW proj_task_view AS
SELECT t.company_key, t.proj_obj_key, t.parent_obj_key, t.task_obj_key, u.user_id AS ownerid, t.task_owner_key AS ownerkey,
       t.weight AS normal_weight, t.abs_weight, t.percentage_est_method,
       (SELECT MAX(pc.percentage) FROM percent_completion pc WHERE pc.obj_key = t.task_obj_key AND pc.committed_flag = 'N') AS percent_completion_in_period, pcv.percent_completion AS percent_completion_to_date,
       sa.start_date AS baseline_start, sa.finish_date AS baseline_finish, sa.duration AS baseline_duration,
       ts.actual_start, ts.actual_finish, ts.planned_start, ts.planned_finish
  FROM task t
  LEFT JOIN tm_user u ON u.user_key = t.task_owner_key
  LEFT JOIN task_schedule ts ON ts.task_obj_key = t.task_obj_key
  LEFT JOIN percent_completion_view pcv ON pcv.obj_key = t.task_obj_key
  LEFT JOIN proj_latest_baseline_view plbv ON plbv.proj_obj_key = t.proj_obj_key
  LEFT JOIN schedule_activity sa ON sa.task_obj_key = t.task_obj_key AND sa.draft_key = plbv.latest_baseline_key
 WHERE t.is_archived_flag = 'N';
CREATE VIEW project_view AS
SELECT p.*,
       psd.committed_status_day,
       psd.status_day,
       psd.rescheduled_at,
       (SELECT MIN(td.deadline) FROM to_do td WHERE td.process_instance_key = p.process_instance_key AND td.state_instance_key = p.state_instance_key AND p.process_instance_key > 0) AS deadline,
       (SELECT MAX(tow.todo_owner) FROM todo_owner tow WHERE tow.company_key = p.company_key AND tow.obj_key = p.proj_obj_key) AS todo_owner,
       si.display,
       si.is_multi_decision_flag,
       pr.process_id,
       pr.process_name,
       pcv.percent_completion,
       perf.pp,
       perf.sp,
       ppm.spi,
       ppm.spi_status,
       spi.warning,
       spi.reminding,
       spi.spi_option,
       u.user_name,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = -1 AND pp2.is_default_process_flag = 'Y') AS defaultprojlevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 1 AND pp2.is_default_process_flag = 'Y') AS defaulttopiclevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 5 AND pp2.is_default_process_flag = 'Y') AS defaultdocprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 0 AND pp2.is_default_process_flag = 'Y') AS udaset0tasklevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 2 AND pp2.is_default_process_flag = 'Y') AS udaset2tasklevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 3 AND pp2.is_default_process_flag = 'Y') AS udaset3tasklevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 4 AND pp2.is_default_process_flag = 'Y') AS udaset4tasklevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 6 AND pp2.is_default_process_flag = 'Y') AS udaset6tasklevelprocesskey,
       (SELECT MAX(pp2.process_key) FROM proj_process pp2 WHERE pp2.proj_obj_key = p.proj_obj_key AND pp2.uda_set = 7 AND pp2.is_default_process_flag = 'Y') AS udaset7tasklevelprocesskey
  FROM project p
  LEFT JOIN proj_status_days psd ON psd.proj_obj_key = p.proj_obj_key
  LEFT JOIN state_instance si ON si.state_instance_key = p.state_instance_key
  LEFT JOIN process pr ON pr.process_key = p.process_key
  LEFT JOIN percent_completion_view pcv ON pcv.obj_key = p.proj_obj_key
  LEFT JOIN proj_performance perf ON perf.proj_obj_key = p.proj_obj_key AND perf.task_obj_key = p.proj_obj_key
  LEFT JOIN proj_performance_master ppm ON ppm.proj_obj_key = p.proj_obj_key
  LEFT JOIN spi_params spi ON spi.proj_obj_key = p.proj_obj_key
  LEFT JOIN tm_user u ON u.user_key = p.proj_owner_key;

-- Approval records of issue uda signs (MarsDao.insertIntoSign).
CREATE TABLE issue_uda_sign (
    company_key integer,
    issue_obj_key integer,
    user_key integer,
    uda_no text,
    uda_label text,
    sign_content text,
    action text,
    obsolescence_name text,
    created_at timestamp
);

-- Queued temporary-schedule solve commands (TaskIF.enqueueTempScheduleSolveCmd).
CREATE TABLE temp_schedule_solve_cmd (
    process_instance_key integer,
    user_id text,
    queued_at timestamp
);

ALTER TABLE daily_report_contract_version ADD COLUMN company_key integer;
-- Origin to-do totals of multi-filled states, per state instance and transition (TaskFlowIFImpl.executeProcessAction).
CREATE TABLE multi_filled_state_total_origin_todo (
    company_key integer,
    process_instance_key integer,
    state_instance_key integer,
    state_transition_instance_key integer,
    total_origin_todo integer,
    last_user_key integer
);

-- DomainIFImpl.setupDomains writes the admin domain's user with key 1 itself on the first start; user keys
-- below 100 are reserved (Authorizations.getUserProjRole refuses them), so the keys this sequence gives
-- begin at 100, as company keys do.
ALTER SEQUENCE user_key_seq RESTART WITH 100;
-- Issues: defaults for the columns that the issue inserts leave out and the queries read.
ALTER TABLE issue_type ALTER COLUMN default_security_level SET DEFAULT 'P';
ALTER TABLE issue ALTER COLUMN is_archived_flag SET DEFAULT 'N';

-- Built-in issue attributes: each issue type copies these rows into mars_bia_def when it is made
-- (set 1: the issue attributes of AppConstants.DEFAULT_MARS_BIAS and ORDERED_MARS_ISSUE_BIAS; set 2: the action attributes).
-- Types as AppConstants.MARS_BIA_TYPE_*: 1 integer, 2 text, 3 date, 4 user, 5 selection, 6 multi-line text.
INSERT INTO mars_bia_def_base (bia_set, bia_ref_no, bia_type, bia_seq_no, bia_is_in_detail_view, bia_is_in_summary_view, bia_is_required_flag) VALUES
(1, 6027, 1, 1, 'Y', 'Y', 'N'),
(1, 6000, 2, 2, 'Y', 'Y', 'Y'),
(1, 6001, 2, 3, 'Y', 'N', 'N'),
(1, 6002, 5, 4, 'Y', 'Y', 'Y'),
(1, 6003, 4, 5, 'Y', 'Y', 'Y'),
(1, 6004, 4, 6, 'Y', 'N', 'Y'),
(1, 6020, 5, 7, 'Y', 'Y', 'N'),
(1, 6005, 5, 8, 'Y', 'Y', 'N'),
(1, 6006, 3, 9, 'Y', 'N', 'N'),
(1, 6007, 4, 10, 'Y', 'N', 'N'),
(1, 6008, 2, 11, 'Y', 'N', 'N'),
(1, 6009, 2, 12, 'Y', 'N', 'N'),
(1, 6010, 3, 13, 'Y', 'N', 'N'),
(1, 6011, 3, 14, 'Y', 'Y', 'N'),
(1, 6012, 3, 15, 'Y', 'N', 'N'),
(1, 6025, 1, 16, 'Y', 'N', 'N'),
(1, 6013, 6, 17, 'Y', 'N', 'N'),
(1, 6014, 2, 18, 'Y', 'N', 'N'),
(1, 6015, 6, 19, 'Y', 'N', 'N'),
(1, 6016, 6, 20, 'Y', 'N', 'N'),
(1, 6017, 5, 21, 'Y', 'N', 'N'),
(1, 6018, 5, 22, 'Y', 'N', 'N'),
(1, 6019, 5, 23, 'Y', 'N', 'N'),
(1, 6031, 3, 24, 'Y', 'N', 'N'),
(1, 6034, 1, 25, 'Y', 'N', 'N'),
(1, 6035, 6, 26, 'Y', 'N', 'N'),
(2, 6035, 2, 1, 'Y', 'Y', 'Y'),
(2, 6036, 2, 2, 'Y', 'N', 'N'),
(2, 6037, 5, 3, 'Y', 'Y', 'N'),
(2, 6038, 4, 4, 'Y', 'Y', 'Y'),
(2, 6039, 2, 5, 'Y', 'N', 'N'),
(2, 6040, 3, 6, 'Y', 'N', 'N'),
(2, 6041, 3, 7, 'Y', 'N', 'N'),
(2, 6042, 3, 8, 'Y', 'Y', 'N'),
(2, 6043, 3, 9, 'Y', 'N', 'N'),
(2, 6044, 2, 10, 'Y', 'N', 'N'),
(2, 6045, 6, 11, 'Y', 'N', 'N'),
(2, 6047, 6, 12, 'Y', 'N', 'N'),
(2, 6048, 4, 13, 'Y', 'N', 'N'),
(2, 6049, 1, 14, 'Y', 'N', 'N');

-- Built-in task attributes: each project copies these rows into bia_def when it is made
-- (UdaIFImpl.createDefaultBia; set 0: AppConstants.DEFAULT_TASK_BIAS, sets 2, 3, 4, 6 and 7: DEFAULT_TASK23467_BIAS,
-- in their order). Types as AppConstants.BIA_TYPE_*: 1 integer, 2 text, 3 date, 4 user, 5 selection, 6 multi-line text, 8 decimal.
INSERT INTO bia_def_base (bia_set, bia_ref_no, bia_type, bia_seq_no, bia_is_in_detail_view, bia_is_in_summary_view, bia_is_required) VALUES
(0, 1000, 2, 1, 'Y', 'Y', 'N'),
(0, 1009, 6, 2, 'Y', 'N', 'N'),
(0, 1007, 4, 3, 'Y', 'Y', 'N'),
(0, 1002, 3, 4, 'Y', 'N', 'N'),
(0, 1003, 4, 5, 'Y', 'N', 'N'),
(0, 1004, 3, 6, 'Y', 'N', 'N'),
(0, 1006, 5, 7, 'Y', 'N', 'N'),
(0, 1016, 1, 8, 'Y', 'N', 'N'),
(0, 1017, 1, 9, 'Y', 'N', 'N'),
(0, 1018, 1, 10, 'Y', 'N', 'N'),
(0, 1019, 1, 11, 'Y', 'N', 'N'),
(0, 1020, 1, 12, 'Y', 'N', 'N'),
(0, 1021, 1, 13, 'Y', 'N', 'N'),
(0, 1022, 1, 14, 'Y', 'N', 'N'),
(0, 1023, 3, 15, 'Y', 'N', 'N'),
(0, 1024, 3, 16, 'Y', 'N', 'N'),
(0, 1025, 3, 17, 'Y', 'N', 'N'),
(0, 1026, 3, 18, 'Y', 'N', 'N'),
(0, 1027, 3, 19, 'Y', 'Y', 'N'),
(0, 1028, 3, 20, 'Y', 'Y', 'N'),
(0, 1029, 3, 21, 'Y', 'N', 'N'),
(0, 1030, 3, 22, 'Y', 'N', 'N'),
(0, 1031, 3, 23, 'Y', 'N', 'N'),
(0, 1032, 3, 24, 'Y', 'N', 'N'),
(0, 1033, 3, 25, 'Y', 'N', 'N'),
(0, 1034, 3, 26, 'Y', 'N', 'N'),
(0, 1035, 5, 27, 'Y', 'N', 'N'),
(0, 1036, 8, 28, 'Y', 'N', 'N'),
(0, 1037, 8, 29, 'Y', 'N', 'N'),
(0, 1038, 8, 30, 'Y', 'N', 'N'),
(0, 1039, 8, 31, 'Y', 'N', 'N'),
(0, 1040, 8, 32, 'Y', 'N', 'N'),
(0, 1041, 8, 33, 'Y', 'Y', 'N'),
(0, 1042, 5, 34, 'Y', 'N', 'N'),
(0, 1043, 3, 35, 'Y', 'N', 'N'),
(0, 1044, 2, 36, 'Y', 'N', 'N'),
(0, 1045, 2, 37, 'Y', 'N', 'N'),
(0, 1011, 5, 38, 'Y', 'N', 'N'),
(0, 1046, 5, 39, 'Y', 'N', 'N'),
(0, 1014, 1, 40, 'Y', 'N', 'N'),
(0, 1047, 8, 41, 'Y', 'N', 'N'),
(0, 1048, 1, 42, 'Y', 'N', 'N'),
(0, 1049, 1, 43, 'Y', 'N', 'N'),
(0, 1050, 3, 44, 'Y', 'N', 'N'),
(0, 1051, 1, 45, 'Y', 'N', 'N'),
(0, 1052, 8, 46, 'Y', 'N', 'N'),
(0, 1053, 8, 47, 'Y', 'N', 'N'),
(0, 1054, 8, 48, 'Y', 'N', 'N'),
(0, 1055, 8, 49, 'Y', 'N', 'N'),
(0, 1056, 5, 50, 'Y', 'N', 'N'),
(0, 1057, 5, 51, 'Y', 'N', 'N'),
(0, 1058, 5, 52, 'Y', 'N', 'N'),
(0, 1008, 2, 53, 'Y', 'Y', 'N'),
(0, 1012, 4, 54, 'Y', 'N', 'N'),
(0, 1059, 5, 55, 'Y', 'N', 'N'),
(0, 1060, 3, 56, 'Y', 'N', 'N'),
(0, 1061, 2, 57, 'Y', 'N', 'N'),
(2, 1000, 2, 1, 'Y', 'Y', 'N'),
(2, 1009, 6, 2, 'Y', 'N', 'N'),
(2, 1007, 4, 3, 'Y', 'Y', 'N'),
(2, 1002, 3, 4, 'Y', 'N', 'N'),
(2, 1003, 4, 5, 'Y', 'N', 'N'),
(2, 1004, 3, 6, 'Y', 'N', 'N'),
(2, 1006, 5, 7, 'Y', 'N', 'N'),
(2, 1052, 8, 8, 'Y', 'N', 'N'),
(2, 1053, 8, 9, 'Y', 'N', 'N'),
(2, 1054, 8, 10, 'Y', 'N', 'N'),
(2, 1055, 8, 11, 'Y', 'N', 'N'),
(2, 1056, 5, 12, 'Y', 'N', 'N'),
(2, 1058, 5, 13, 'Y', 'N', 'N'),
(2, 1008, 2, 14, 'Y', 'Y', 'N'),
(2, 1012, 4, 15, 'Y', 'N', 'N'),
(2, 1059, 5, 16, 'Y', 'N', 'N'),
(2, 1060, 3, 17, 'Y', 'N', 'N'),
(2, 1061, 2, 18, 'Y', 'N', 'N'),
(3, 1000, 2, 1, 'Y', 'Y', 'N'),
(3, 1009, 6, 2, 'Y', 'N', 'N'),
(3, 1007, 4, 3, 'Y', 'Y', 'N'),
(3, 1002, 3, 4, 'Y', 'N', 'N'),
(3, 1003, 4, 5, 'Y', 'N', 'N'),
(3, 1004, 3, 6, 'Y', 'N', 'N'),
(3, 1006, 5, 7, 'Y', 'N', 'N'),
(3, 1052, 8, 8, 'Y', 'N', 'N'),
(3, 1053, 8, 9, 'Y', 'N', 'N'),
(3, 1054, 8, 10, 'Y', 'N', 'N'),
(3, 1055, 8, 11, 'Y', 'N', 'N'),
(3, 1056, 5, 12, 'Y', 'N', 'N'),
(3, 1058, 5, 13, 'Y', 'N', 'N'),
(3, 1008, 2, 14, 'Y', 'Y', 'N'),
(3, 1012, 4, 15, 'Y', 'N', 'N'),
(3, 1059, 5, 16, 'Y', 'N', 'N'),
(3, 1060, 3, 17, 'Y', 'N', 'N'),
(3, 1061, 2, 18, 'Y', 'N', 'N'),
(4, 1000, 2, 1, 'Y', 'Y', 'N'),
(4, 1009, 6, 2, 'Y', 'N', 'N'),
(4, 1007, 4, 3, 'Y', 'Y', 'N'),
(4, 1002, 3, 4, 'Y', 'N', 'N'),
(4, 1003, 4, 5, 'Y', 'N', 'N'),
(4, 1004, 3, 6, 'Y', 'N', 'N'),
(4, 1006, 5, 7, 'Y', 'N', 'N'),
(4, 1052, 8, 8, 'Y', 'N', 'N'),
(4, 1053, 8, 9, 'Y', 'N', 'N'),
(4, 1054, 8, 10, 'Y', 'N', 'N'),
(4, 1055, 8, 11, 'Y', 'N', 'N'),
(4, 1056, 5, 12, 'Y', 'N', 'N'),
(4, 1058, 5, 13, 'Y', 'N', 'N'),
(4, 1008, 2, 14, 'Y', 'Y', 'N'),
(4, 1012, 4, 15, 'Y', 'N', 'N'),
(4, 1059, 5, 16, 'Y', 'N', 'N'),
(4, 1060, 3, 17, 'Y', 'N', 'N'),
(4, 1061, 2, 18, 'Y', 'N', 'N'),
(6, 1000, 2, 1, 'Y', 'Y', 'N'),
(6, 1009, 6, 2, 'Y', 'N', 'N'),
(6, 1007, 4, 3, 'Y', 'Y', 'N'),
(6, 1002, 3, 4, 'Y', 'N', 'N'),
(6, 1003, 4, 5, 'Y', 'N', 'N'),
(6, 1004, 3, 6, 'Y', 'N', 'N'),
(6, 1006, 5, 7, 'Y', 'N', 'N'),
(6, 1052, 8, 8, 'Y', 'N', 'N'),
(6, 1053, 8, 9, 'Y', 'N', 'N'),
(6, 1054, 8, 10, 'Y', 'N', 'N'),
(6, 1055, 8, 11, 'Y', 'N', 'N'),
(6, 1056, 5, 12, 'Y', 'N', 'N'),
(6, 1058, 5, 13, 'Y', 'N', 'N'),
(6, 1008, 2, 14, 'Y', 'Y', 'N'),
(6, 1012, 4, 15, 'Y', 'N', 'N'),
(6, 1059, 5, 16, 'Y', 'N', 'N'),
(6, 1060, 3, 17, 'Y', 'N', 'N'),
(6, 1061, 2, 18, 'Y', 'N', 'N'),
(7, 1000, 2, 1, 'Y', 'Y', 'N'),
(7, 1009, 6, 2, 'Y', 'N', 'N'),
(7, 1007, 4, 3, 'Y', 'Y', 'N'),
(7, 1002, 3, 4, 'Y', 'N', 'N'),
(7, 1003, 4, 5, 'Y', 'N', 'N'),
(7, 1004, 3, 6, 'Y', 'N', 'N'),
(7, 1006, 5, 7, 'Y', 'N', 'N'),
(7, 1052, 8, 8, 'Y', 'N', 'N'),
(7, 1053, 8, 9, 'Y', 'N', 'N'),
(7, 1054, 8, 10, 'Y', 'N', 'N'),
(7, 1055, 8, 11, 'Y', 'N', 'N'),
(7, 1056, 5, 12, 'Y', 'N', 'N'),
(7, 1058, 5, 13, 'Y', 'N', 'N'),
(7, 1008, 2, 14, 'Y', 'Y', 'N'),
(7, 1012, 4, 15, 'Y', 'N', 'N'),
(7, 1059, 5, 16, 'Y', 'N', 'N'),
(7, 1060, 3, 17, 'Y', 'N', 'N'),
(7, 1061, 2, 18, 'Y', 'N', 'N');

-- Built-in project attributes: set -1, AppConstants.DEFAULT_PROJECT_BIAS in its order (ProjBia keeps set -1 as the
-- project's fields, HomepageIFImpl reads 20010); DEFAULT_INVISIBLE_PROJECT_BIAS (20020, 20047, 20050) is not in the detail view,
-- BASIC_PROJECT_OVERVIEW_SUMMARY_BIAS is in the summary view.
INSERT INTO bia_def_base (bia_set, bia_ref_no, bia_type, bia_seq_no, bia_is_in_detail_view, bia_is_in_summary_view, bia_is_required) VALUES
(-1, 20000, 2, 1, 'Y', 'Y', 'N'),
(-1, 20001, 2, 2, 'Y', 'Y', 'N'),
(-1, 20002, 5, 3, 'Y', 'N', 'N'),
(-1, 20003, 5, 4, 'Y', 'Y', 'N'),
(-1, 20004, 3, 5, 'Y', 'Y', 'N'),
(-1, 20005, 3, 6, 'Y', 'N', 'N'),
(-1, 20006, 5, 7, 'Y', 'N', 'N'),
(-1, 20007, 5, 8, 'Y', 'Y', 'N'),
(-1, 20008, 4, 9, 'Y', 'Y', 'N'),
(-1, 20009, 6, 10, 'Y', 'Y', 'N'),
(-1, 20010, 6, 11, 'Y', 'N', 'N'),
(-1, 20011, 6, 12, 'Y', 'N', 'N'),
(-1, 20012, 2, 13, 'Y', 'N', 'N'),
(-1, 20014, 6, 14, 'Y', 'Y', 'N'),
(-1, 20015, 6, 15, 'Y', 'N', 'N'),
(-1, 20016, 6, 16, 'Y', 'N', 'N'),
(-1, 20017, 6, 17, 'Y', 'N', 'N'),
(-1, 20018, 6, 18, 'Y', 'N', 'N'),
(-1, 20019, 3, 19, 'Y', 'N', 'N'),
(-1, 20020, 5, 20, 'N', 'N', 'N'),
(-1, 20021, 1, 21, 'Y', 'N', 'N'),
(-1, 20022, 3, 22, 'Y', 'N', 'N'),
(-1, 20023, 3, 23, 'Y', 'Y', 'N'),
(-1, 20024, 3, 24, 'Y', 'N', 'N'),
(-1, 20025, 3, 25, 'Y', 'N', 'N'),
(-1, 20026, 1, 26, 'Y', 'N', 'N'),
(-1, 20027, 1, 27, 'Y', 'N', 'N'),
(-1, 20028, 1, 28, 'Y', 'N', 'N'),
(-1, 20029, 1, 29, 'Y', 'N', 'N'),
(-1, 20030, 1, 30, 'Y', 'N', 'N'),
(-1, 20031, 1, 31, 'Y', 'N', 'N'),
(-1, 20032, 1, 32, 'Y', 'N', 'N'),
(-1, 20033, 1, 33, 'Y', 'N', 'N'),
(-1, 20034, 3, 34, 'Y', 'N', 'N'),
(-1, 20035, 3, 35, 'Y', 'N', 'N'),
(-1, 20036, 3, 36, 'Y', 'N', 'N'),
(-1, 20037, 3, 37, 'Y', 'N', 'N'),
(-1, 20038, 3, 38, 'Y', 'N', 'N'),
(-1, 20039, 3, 39, 'Y', 'N', 'N'),
(-1, 20040, 3, 40, 'Y', 'N', 'N'),
(-1, 20041, 3, 41, 'Y', 'N', 'N'),
(-1, 20042, 8, 42, 'Y', 'N', 'N'),
(-1, 20043, 8, 43, 'Y', 'N', 'N'),
(-1, 20044, 8, 44, 'Y', 'N', 'N'),
(-1, 20045, 8, 45, 'Y', 'N', 'N'),
(-1, 20046, 1, 46, 'Y', 'N', 'N'),
(-1, 20047, 2, 47, 'N', 'N', 'N'),
(-1, 20048, 3, 48, 'Y', 'N', 'N'),
(-1, 20049, 5, 49, 'Y', 'Y', 'N'),
(-1, 20050, 5, 50, 'N', 'N', 'N');

-- Built-in topic and document attributes: each project copies these rows into bia_def with the others
-- (set 1: AppConstants.DEFAULT_TOPIC_BIAS, set 5: DEFAULT_DOC_BIAS, in their order). Types as above.
INSERT INTO bia_def_base (bia_set, bia_ref_no, bia_type, bia_seq_no, bia_is_in_detail_view, bia_is_in_summary_view, bia_is_required) VALUES
(1, 2000, 2, 1, 'Y', 'Y', 'N'),
(1, 2006, 6, 2, 'Y', 'N', 'N'),
(1, 2005, 4, 3, 'Y', 'Y', 'N'),
(1, 2001, 3, 4, 'Y', 'N', 'N'),
(1, 2002, 4, 5, 'Y', 'N', 'N'),
(1, 2003, 3, 6, 'Y', 'N', 'N'),
(1, 2004, 5, 7, 'Y', 'N', 'N'),
(1, 2011, 1, 8, 'Y', 'N', 'N'),
(1, 2012, 1, 9, 'Y', 'N', 'N'),
(1, 2013, 1, 10, 'Y', 'N', 'N'),
(1, 2014, 1, 11, 'Y', 'N', 'N'),
(1, 2015, 1, 12, 'Y', 'N', 'N'),
(1, 2016, 1, 13, 'Y', 'N', 'N'),
(1, 2017, 1, 14, 'Y', 'N', 'N'),
(1, 2018, 1, 15, 'Y', 'N', 'N'),
(1, 2019, 3, 16, 'Y', 'N', 'N'),
(1, 2020, 3, 17, 'Y', 'N', 'N'),
(1, 2021, 3, 18, 'Y', 'N', 'N'),
(1, 2022, 3, 19, 'Y', 'N', 'N'),
(1, 2023, 3, 20, 'Y', 'Y', 'N'),
(1, 2024, 3, 21, 'Y', 'Y', 'N'),
(1, 2025, 3, 22, 'Y', 'N', 'N'),
(1, 2026, 3, 23, 'Y', 'N', 'N'),
(1, 2027, 3, 24, 'Y', 'N', 'N'),
(1, 2028, 3, 25, 'Y', 'N', 'N'),
(1, 2029, 3, 26, 'Y', 'N', 'N'),
(1, 2030, 3, 27, 'Y', 'N', 'N'),
(1, 2031, 8, 28, 'Y', 'N', 'N'),
(1, 2007, 2, 29, 'Y', 'Y', 'N'),
(1, 2008, 5, 30, 'Y', 'N', 'N'),
(1, 2009, 4, 31, 'Y', 'N', 'N'),
(1, 2032, 5, 32, 'Y', 'N', 'N'),
(1, 2033, 5, 33, 'Y', 'N', 'N'),
(1, 2034, 5, 34, 'Y', 'N', 'N'),
(1, 2035, 3, 35, 'Y', 'N', 'N'),
(1, 2036, 2, 36, 'Y', 'N', 'N'),
(5, 3000, 2, 1, 'Y', 'Y', 'N'),
(5, 3001, 2, 2, 'Y', 'Y', 'N'),
(5, 3003, 5, 3, 'Y', 'Y', 'N'),
(5, 3006, 1, 4, 'Y', 'Y', 'N'),
(5, 3016, 4, 5, 'Y', 'N', 'N'),
(5, 3017, 2, 6, 'Y', 'N', 'N'),
(5, 3013, 3, 7, 'Y', 'N', 'N'),
(5, 3004, 3, 8, 'Y', 'Y', 'N'),
(5, 3005, 5, 9, 'Y', 'N', 'N'),
(5, 3010, 5, 10, 'Y', 'N', 'N'),
(5, 3014, 5, 11, 'Y', 'N', 'N'),
(5, 3022, 5, 12, 'Y', 'N', 'N'),
(5, 3023, 5, 13, 'Y', 'N', 'N'),
(5, 3024, 2, 14, 'Y', 'N', 'N'),
(5, 3002, 2, 15, 'Y', 'N', 'N'),
(5, 3025, 3, 16, 'Y', 'N', 'N'),
(5, 3026, 3, 17, 'Y', 'N', 'N'),
(5, 3027, 2, 18, 'Y', 'N', 'N'),
(5, 3019, 6, 19, 'Y', 'N', 'N');

-- Built-in worksheet attributes: each worksheet copies these rows into bia_def on first load
-- (UdaIFImpl.createWorkSheetDefaultBia; set 16 the worksheet, AppConstants.WORKSHEET_BIA_*; set 17 its master
-- data, AppConstants.DEFAULT_MASTERDATA_BIAS, in their order; WorkSheetIFImpl shows 40006 in the summary view).
INSERT INTO bia_def_base (bia_set, bia_ref_no, bia_type, bia_seq_no, bia_is_in_detail_view, bia_is_in_summary_view, bia_is_required) VALUES
(16, 30001, 2, 1, 'Y', 'Y', 'N'),
(16, 30002, 4, 2, 'Y', 'Y', 'N'),
(16, 30003, 6, 3, 'Y', 'N', 'N'),
(17, 40001, 2, 1, 'Y', 'Y', 'N'),
(17, 40002, 2, 2, 'Y', 'Y', 'N'),
(17, 40003, 6, 3, 'Y', 'N', 'N'),
(17, 40004, 4, 4, 'Y', 'Y', 'N'),
(17, 40005, 4, 5, 'Y', 'N', 'N'),
(17, 40006, 4, 6, 'Y', 'N', 'N'),
(17, 40007, 3, 7, 'Y', 'N', 'N'),
(17, 40008, 3, 8, 'Y', 'N', 'N');

-- Issue-type groups: the inserts leave the key to the table.
ALTER TABLE issue_type_group ALTER COLUMN issue_type_group_key SET NOT NULL;
ALTER TABLE issue_type_group ALTER COLUMN issue_type_group_key ADD GENERATED BY DEFAULT AS IDENTITY;

-- Issue time sheets: the day of a report is a timestamp (IssueTimeSheet.reportDate).
ALTER TABLE issue_time_sheet ALTER COLUMN report_date TYPE timestamp USING NULL;

-- Check-out requests: a new request waits (status 0) until its project owner grants (1) or refuses (2) it.
ALTER TABLE request_for_viewing ALTER COLUMN status SET DEFAULT 0;
-- A new material instance is the current one (MaterialIFImpl only ever clears the flag of the instances it replaces).
ALTER TABLE material_instance ALTER COLUMN is_current_flag SET DEFAULT 'Y';
-- A material's log entry is stamped when it is written (MaterialDao.createLog leaves modified_at to the table).
ALTER TABLE material_mod_log ALTER COLUMN modified_at SET DEFAULT now();
-- A contract version's state is a number (DailyReportContractVersion.state; DailyReportDao compares state = 1).
ALTER TABLE daily_report_contract_version ALTER COLUMN state TYPE integer USING state::integer;
-- The nightly S-curve rows hold a yyyymmdd date and a number (GanttDao writes them with setInt and setFloat).
ALTER TABLE nightly_proj_scurve_data ALTER COLUMN working_date TYPE integer USING working_date::integer, ALTER COLUMN basic_value TYPE real USING basic_value::real;

-- A daily-report question's additional attributes: its option type and options, whether an answer needs an attachment and whether it is a default question (Y/N).
ALTER TABLE daily_report_question_setting ADD COLUMN option_type text, ADD COLUMN options text, ADD COLUMN need_attachment text, ADD COLUMN is_default text;
-- An issue is stamped when it is written (MarsDao.createIssue leaves created_at and last_modified_at to the table; the advanced search's creation-day range reads created_at).
ALTER TABLE issue ALTER COLUMN created_at SET DEFAULT now(), ALTER COLUMN last_modified_at SET DEFAULT now();
