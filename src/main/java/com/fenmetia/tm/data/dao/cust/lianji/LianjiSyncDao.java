/*
 * Looks up issues, issue types, trigger rules and external services over Spring JDBC, writes
 * single UDA values on issues, and turns related issues into stop/resume date records. UDA work
 * goes through the company's MarsIF module, whose UDA definitions for an issue type map each UDA
 * name to a reference number. That number picks the issue column (uda plus the number) for writes
 * and the UDA value for reads. convert relies on loadAllDates for parsing and builds
 * StopResumeRecord objects. A ServerException from the module is logged and swallowed, which
 * leaves either no update or an empty list.
 */
package com.fenmetia.tm.data.dao.cust.lianji;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.ExternalService;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueQuery;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.RelatedIssue;
import com.fenmetia.tm.data.Rule;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.data.dao.mapper.ExternalServiceRowMapper;
import com.fenmetia.tm.data.dao.mapper.IssueRowMapper;
import com.fenmetia.tm.data.dao.mapper.TriggerRuleRowMapper;
import com.fenmetia.tm.server.MarsIF;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.BeanPropertyRowMapper;
import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class LianjiSyncDao extends DaoBase implements LianjiSyncDaoIF {
    @Autowired
    protected MarsDaoIF marsDao;

    /**
     * Provides the per-company module that holds UDA definitions for each issue type, and loads
     * issues by key for convert.
     */
    @Autowired
    protected MarsIF marsIF;

    /**
     * Used only by getCompanyAdmin.
     */
    @Autowired
    protected UserDaoIF userDao;

    private final static DateTimeFormatter DATE_FMT = DateTimeFormatter.ISO_LOCAL_DATE;

    @Override
    public List<Issue> findIssues(IssueQuery query) {
        // The generated condition text follows WHERE 1=1 with no bound parameters, as in
        // SinoTechSyncDao.findIssues.
        String sql = marsDao.generateIssueSQL() + " WHERE 1=1 " + marsDao.toSQL(query);
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, new MapSqlParameterSource(), new IssueRowMapper());
    }


    @Override
    public IssueType getIssueTypeByIssueTypeName(int companyKey, String issueTypeName) {
        final StringBuilder sb = new StringBuilder();

        sb.append("SELECT company_key, \n");
        sb.append(" issue_type_key, \n");
        sb.append(" issue_type_name, \n");
        sb.append(" description, \n");
        sb.append(" seq_no, \n");
        sb.append(" is_archived_flag, \n");
        sb.append(" can_be_deleted_flag, \n");
        sb.append(" processing_mode, \n");
        sb.append(" action_processing_mode, \n");
        sb.append(" default_security_level, \n");
        sb.append(" related_issue_types, \n");
        sb.append(" sort_field, \n");
        sb.append(" sort_order, \n");
        sb.append(" app_field_list1, \n");
        sb.append(" app_field_list2, \n");
        sb.append(" app_field_list3, \n");
        sb.append(" issue_print_setting, \n");
        sb.append(" paper_size_setting, \n");
        sb.append(" issue_type_coding_no, \n");
        sb.append(" record_time_sheet, \n");
        sb.append(" process_substitution, \n");
        sb.append(" show_attachment_flag, \n");
        sb.append(" property, \n");
        sb.append(" feature_type, \n");
        sb.append(" show_signature_record_flag \n");
        sb.append("FROM issue_type \n");
        // Matches the exact name within one company. queryForObject needs exactly one row, so a
        // missing name throws EmptyResultDataAccessException, and a name repeated within the
        // company throws IncorrectResultSizeDataAccessException.
        sb.append("WHERE issue_type_name = :issueTypeName");
        sb.append(" AND company_key = :companyKey");

        MapSqlParameterSource params = new MapSqlParameterSource();
        params.addValue("companyKey", companyKey);
        params.addValue("issueTypeName", issueTypeName);

        // BeanPropertyRowMapper fills IssueType by matching each snake_case column to a camelCase
        // property, for example issue_type_key to issueTypeKey; a column with no matching property
        // is skipped.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sb.toString(), params, BeanPropertyRowMapper.newInstance(IssueType.class));
    }


    @Override
    public List<Rule> loadRules(StringBuilder extraWhere) {
        // Same rule query as SinoTechSyncDao.loadRules: the LEFT OUTER JOIN keeps rules that have
        // no service, and extraWhere is appended as it is after WHERE 1=1 with no bound
        // parameters.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT r.rule_obj_key, \n");
        _sql.append("    r.proj_obj_key, \n");
        _sql.append("    r.rule_name, \n");
        _sql.append("    r.apply_for_flag, \n");
        _sql.append("    r.to_email_flag, \n");
        _sql.append("    r.to_alert_flag, \n");
        _sql.append("    r.to_moveto_flag, \n");
        _sql.append("    r.to_set_value_flag, \n");
        _sql.append("    r.to_archive_flag, \n");
        _sql.append("    r.to_do_remote_call_flag, \n");
        _sql.append("    r.service_obj_key, \n");
        _sql.append("    r.alert_obj_key, \n");
        _sql.append("    r.moveto_obj_key, \n");
        _sql.append("    r.uda_set, \n");
        _sql.append("    r.uda_ref_no, \n");
        _sql.append("    r.uda_value, \n");
        _sql.append("    r.is_enabled_flag, \n");
        _sql.append("    r.is_archived_flag, \n");
        _sql.append("    s.remote_protocol, \n");
        _sql.append("    s.remote_host, \n");
        _sql.append("    s.remote_tcp_port, \n");
        _sql.append("    s.remote_url_path, \n");
        _sql.append("    s.remote_client_class, \n");
        _sql.append("    s.return_type, \n");
        _sql.append("    s.op_namespace_uri, \n");
        _sql.append("    s.op_name, \n");
        _sql.append("    s.op_soap_action, \n");
        _sql.append("    s.is_local, \n");
        _sql.append("    s.is_async \n");
        _sql.append(" FROM trigger_rule r LEFT OUTER JOIN external_service s ON \n");
        _sql.append("    (s.service_obj_key = r.service_obj_key) \n");
        _sql.append(" WHERE 1=1 ");
        _sql.append(extraWhere);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(_sql.toString(), new MapSqlParameterSource(), new TriggerRuleRowMapper());
    }

    @Override
    public ExternalService loadExternalService(int serviceObjKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT company_key, \n");
        _sql.append("    service_obj_key, \n");
        _sql.append("    service_name, \n");
        _sql.append("    is_enabled_flag, \n");
        _sql.append("    is_archived_flag, \n");
        _sql.append("    remote_url_path, \n");
        _sql.append("    op_namespace_uri, \n");
        _sql.append("    op_name, \n");
        _sql.append("    op_soap_action, \n");
        _sql.append("    remote_host, \n");
        _sql.append("    remote_protocol, \n");
        _sql.append("    remote_tcp_port, \n");
        _sql.append("    remote_client_class, \n");
        _sql.append("    return_type, \n");
        _sql.append("    proj_access_list, \n");
        _sql.append("    is_local, \n");
        _sql.append("    is_async \n");
        _sql.append(" FROM external_service \n");
        _sql.append(" WHERE service_obj_key = :serviceObjKey");

        // Throws EmptyResultDataAccessException when no service has the key, because
        // queryForObject requires exactly one row.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(_sql.toString(), new MapSqlParameterSource("serviceObjKey", serviceObjKey), new ExternalServiceRowMapper());
    }


    @Override
    public void updateIssueUda(Company company, Issue issue, IssueType issueType, String udaName, String value) {
        try {
            // The definitions come from the issueType argument, not from the issue, so the caller
            // must pass the issue's own type for the reference number to match the right column.
            List<MarsUdaDef> udaDefs = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueType.getIssueTypeKey()).getUdaOrder();
            // If several definitions share the name, findAny picks one of them; if none matches,
            // nothing is written and no error is raised. A null udaName throws
            // NullPointerException here.
            udaDefs.stream().filter(x -> udaName.equals(x.getUdaName())).findAny().ifPresent(marsUdaDef -> {
                // The column name is built from the reference number, so refNo 5 gives UPDATE
                // issue SET uda5 = :value; the value itself stays a bound parameter.
                String sqlUpd = "UPDATE issue SET uda" + marsUdaDef.getUdaRefNo() + " = :value WHERE issue_obj_key = :issueObjKey";
                Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sqlUpd, new MapSqlParameterSource()
                        .addValue("value", value)
                        .addValue("issueObjKey", issue.getIssueObjKey()));
            });
        } catch (ServerException e) {
            // Failure to get the definitions is only logged, so a caller cannot tell a skipped
            // update from a completed one.
            _cat.warn("update issue fail, ", e);
        }
    }

    @Override
    public List<StopResumeRecord> convert(Company company, IssueType issueType, List<RelatedIssue> relatedIssues) {
        // These are indices into DATE_UDAS and into the array returned by loadAllDates, so they
        // must stay in line with the order of the names.
        final int UDA_STOP_DATE = 0;
        final int UDA_PLANNED_RESUME = 1;
        final int UDA_ACTUAL_RESUME = 2;
        final String[] DATE_UDAS = new String[] {"停工日","預定復工日","實際復工日"};

        List<StopResumeRecord> ret = new ArrayList<>();

        // Stored dates are eight digits of year, month and day with no separators. Any other
        // non-empty text makes LocalDate.parse throw DateTimeParseException, which the
        // ServerException catch does not handle.
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");

        try {
            List<MarsUdaDef> udaDefs = marsIF.getMarsModule(company).getMarsAttributeByIssueTypeKey(issueType.getIssueTypeKey()).getUdaOrder();
            // Maps the name of each of the three date UDAs to its reference number and drops all
            // other UDAs. Collectors.toMap throws IllegalStateException if two definitions share
            // one of these names.
            Map<String, Integer> map = udaDefs.stream().filter(d -> Arrays.asList(DATE_UDAS).contains(d.getUdaName())).collect(Collectors.toMap(MarsUdaDef::getUdaName, MarsUdaDef::getUdaRefNo));
            for (RelatedIssue relatedIssue : relatedIssues) {
                // Loads one issue per related issue; the records follow the order of
                // relatedIssues, one record for each entry.
                Issue issue = marsIF.getIssue(relatedIssue.getIssueObjKey());

                LocalDate[] dates = loadAllDates(DATE_UDAS, issue, map, formatter);
                ret.add(new StopResumeRecord(dates[UDA_STOP_DATE], dates[UDA_PLANNED_RESUME], dates[UDA_ACTUAL_RESUME]));
            }
        } catch (ServerException ex) {
            // Records added before the exception are discarded, so the caller skips this issue
            // rather than counting part of its records.
            _cat.warn("lianji cron job fail to get udaDef", ex);
            ret.clear();
        }

        return ret;
    }

    /**
     * Parses the value of each named UDA of the issue; names without a UDA or an empty value stay null.
     */
    @Override
    public LocalDate[] loadAllDates(String[] array, Issue issue, Map<String, Integer> map, DateTimeFormatter formatter) {
        // The result lines up with array by index: dates[i] belongs to array[i]. For example,
        // names [A,B,C] with map {A=3, C=7} give [parsed uda 3, null, parsed uda 7].
        LocalDate[] dates = new LocalDate[array.length];
        for (int i = 0; i < array.length; i++) {
            if (map.containsKey(array[i])){
                String date = issue.getUdaValue(map.get(array[i]));
                if (date != null && !date.isEmpty()){
                    // Parse failures are not caught here; they propagate to the caller.
                    dates[i] = LocalDate.parse(date, formatter);
                }
            }
        }
        return dates;
    }

    @Override
    public User getCompanyAdmin(int companyKey) {
        // Looks up the user whose user ID is the fixed string admin in the given company.
        return userDao.loadUserByUserID(companyKey, "admin");
    }
}
