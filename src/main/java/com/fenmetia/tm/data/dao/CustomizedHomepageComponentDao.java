package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.AvailableCustomizedHomepageComponentDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentConfig;
import com.fenmetia.tm.data.CustomizedHomepageComponentListDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentOrderDto;
import com.fenmetia.tm.data.CustomizedHomepageComponentRenderDto;
import com.fenmetia.tm.data.dao.mapper.AvailableCustomizedHomepageComponentRowMapper;
import com.fenmetia.tm.data.dao.mapper.CustomizedHomepageComponentRenderRowMapper;

import java.sql.Timestamp;
import java.time.LocalDateTime;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Data access for custom homepage components and their auth rows. Every statement binds named
 * parameters and filters on company_key, so one company never reads or changes another's rows.
 * Rows with deleted = 'Y' stay in the table but are left out of every read here.
 */
@Repository
public class CustomizedHomepageComponentDao extends DaoBase implements CustomizedHomepageComponentDaoIF
{
    /**
     * Inserts a new component at the end of the company's order with version 1. config must not be
     * null, because its getters are read directly while the parameters are built. componentKey
     * comes from the caller, and no key is generated here.
     */
    @Override
    public void createCustomizedHomepageComponent(
            int companyKey,
            int componentKey,
            String componentName,
            String filePath,
            CustomizedHomepageComponentConfig config,
            int createdBy)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 단독으로 사용한다.
         * - 이 SQL은 기존 스키마를 변경하지 않는다.
         *
         * INSERT 구조:
         * - 사용자 커스텀 컴포넌트를 등록한다.
         * - display_order는 같은 회사의 다음 순서로, version은 1, deleted는 'N'으로 저장한다.
         *
         * config 저장 기준:
         * - render_mode / entry_file / icon / default_width / default_height는 config 값을 그대로 저장한다.
         */

        String sql = "INSERT INTO customized_homepage_component(\n"
                + "   company_key,\n"
                + "   component_key,\n"
                + "   component_name,\n"
                + "   display_order,\n"
                + "   file_path,\n"
                + "   version,\n"
                + "   deleted,\n"
                + "   created_by,\n"
                + "   created_at,\n"
                + "   updated_by,\n"
                + "   updated_at,\n"
                + "   render_mode,\n"
                + "   entry_file,\n"
                + "   icon,\n"
                + "   default_width,\n"
                + "   default_height\n"
                + ") VALUES (\n"
                + "   :companyKey,\n"
                + "   :componentKey,\n"
                + "   :componentName,\n"
                + "   :displayOrder,\n"
                + "   :filePath,\n"
                + "   :version,\n"
                + "   :deleted,\n"
                + "   :createdBy,\n"
                + "   :createdAt,\n"
                + "   :updatedBy,\n"
                + "   :updatedAt,\n"
                + "   :renderMode,\n"
                + "   :entryFile,\n"
                + "   :icon,\n"
                + "   :defaultWidth,\n"
                + "   :defaultHeight\n"
                + ")";

        // Taken once, so created_at and updated_at hold the identical instant on a new row.
        Timestamp now = Timestamp.valueOf(LocalDateTime.now());

        // Looked up in a separate query before the insert. Only active rows count: with active
        // orders 1, 2 and 5 the new row gets 6, and with none it gets 1.
        int displayOrder = getNextCustomizedHomepageComponentDisplayOrder(companyKey);

        // updated_by starts equal to created_by, so a new row reads as last changed by its
        // creator.
        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("componentName", componentName)
                .addValue("displayOrder", displayOrder)
                .addValue("filePath", filePath)
                .addValue("version", 1)
                .addValue("deleted", "N")
                .addValue("createdBy", createdBy)
                .addValue("createdAt", now)
                .addValue("updatedBy", createdBy)
                .addValue("updatedAt", now)
                .addValue("renderMode", config.getRenderMode())
                .addValue("entryFile", config.getEntryFile())
                .addValue("icon", config.getIcon())
                .addValue("defaultWidth", config.getDefaultWidth())
                .addValue("defaultHeight", config.getDefaultHeight());

        // requireNonNull turns a missing template into a NullPointerException here rather than at
        // a later call.
        Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Lists active components with the number of auth rows that point at each.
     */
    @Override
    public List<CustomizedHomepageComponentListDto> loadCustomizedHomepageComponentList(int companyKey)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블: 사용자 커스텀 컴포넌트 기본 정보
         * - customized_homepage_component_auth 테이블: 컴포넌트별 권한 회원/조직 정보
         *
         * SELECT 구조:
         * - customized_homepage_component 테이블에서 컴포넌트 기본 정보를 조회한다.
         * - customized_homepage_component_auth 테이블을 LEFT JOIN으로 연결한다.
         * - 컴포넌트별 권한 회원 수를 COUNT(a.component_auth_key)로 계산한다.
         * - 아직 권한 회원이 지정되지 않은 컴포넌트도 목록에 표시하기 위해 LEFT JOIN을 사용한다.
         *
         * JOIN 기준:
         * - company_key + component_key 조건으로 연결한다.
         *
         * GROUP BY 사용 이유:
         * - 권한 회원 수를 COUNT(...)로 집계하므로 컴포넌트 단위로 묶어야 한다.
         * - select하는 component_key, component_name과 정렬에 쓰는 display_order를 GROUP BY에 둔다.
         *
         * WHERE 기준:
         * - company_key가 같은 회사의 데이터만 조회한다.
         * - deleted = 'N'인 데이터만 조회하여 삭제되지 않은 컴포넌트만 화면에 보여준다.
         *
         * ORDER BY 기준:
         * - display_order ASC로 정렬한다.
         * - display_order가 같을 경우를 대비해 component_key ASC를 보조 정렬 기준으로 사용한다.
         * - 이 보조 정렬은 결과 순서를 더 안정적으로 만들기 위한 것이다.
         *
         * 결과 매핑:
         * - component_key를 CustomizedHomepageComponentListDto.id에 매핑한다.
         * - component_name을 CustomizedHomepageComponentListDto.name에 매핑한다.
         * - auth_member_count를 CustomizedHomepageComponentListDto.authMemberCount에 매핑한다.
         */

        String sql = " SELECT c.component_key,\n"
                + "        c.component_name,\n"
                + "        COUNT(a.component_auth_key) AS auth_member_count\n"
                + " FROM customized_homepage_component c\n"
                + " LEFT JOIN customized_homepage_component_auth a\n"
                + "        ON c.company_key = a.company_key\n"
                + "       AND c.component_key = a.component_key\n"
                + " WHERE c.company_key = :companyKey\n"
                + "   AND c.deleted = 'N'\n"
                + " GROUP BY c.component_key, c.component_name, c.display_order\n"
                + " ORDER BY c.display_order ASC, c.component_key ASC\n";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // COUNT over a column of the outer-joined table gives 0 for a component with no auth rows.
        // COUNT(*) would give 1 there, because the join still yields one row filled with nulls.
        // Every auth row counts, whether it names a user or an organisation.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, (rs, rowNum) ->
        {
            CustomizedHomepageComponentListDto dto = new CustomizedHomepageComponentListDto();
            dto.setId(rs.getInt("component_key"));
            dto.setName(rs.getString("component_name"));
            dto.setAuthMemberCount(rs.getInt("auth_member_count"));
            return dto;
        });
    }

    /**
     * Marks one component as deleted and returns the number of rows changed. Because deleted is
     * not checked, calling it again on a deleted row still counts that row and rewrites updated_by
     * and updated_at. A result of 0 means the key does not exist in this company.
     */
    @Override
    public int softDeleteCustomizedHomepageComponent(int companyKey, int componentKey, int updatedBy)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         *
         * SQL 구조:
         * - UPDATE는 JOIN 없이 customized_homepage_component 테이블만 수정한다.
         * - WHERE 조건으로 company_key와 component_key를 함께 비교해 대상 컴포넌트를 한정한다.
         *
         * 소프트 삭제 기준:
         * - 물리 DELETE를 사용하지 않는다.
         * - deleted 컬럼을 'Y'로 변경하여 소프트 삭제 처리를 한다.
         * - updated_by / updated_at도 함께 갱신해 수정자와 수정 시각을 남긴다.
         *
         * WHERE 기준:
         * - company_key로 회사 범위를 제한한다.
         * - component_key로 삭제 대상 컴포넌트를 단건으로 한정한다.
         * - deleted 조건이 없으므로 이미 삭제된 컴포넌트도 대상에 포함된다.
         */

        String sql = " UPDATE customized_homepage_component\n"
                + " SET deleted = 'Y',\n"
                + "     updated_by = :updatedBy,\n"
                + "     updated_at = :updatedAt\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND component_key = :componentKey\n";

        Timestamp now = Timestamp.valueOf(LocalDateTime.now());

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("updatedBy", updatedBy)
                .addValue("updatedAt", now);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Replaces the file and config of an active component and bumps its version. The increment
     * happens in SQL, so the new version comes from the stored value (3 becomes 4), not from
     * anything the caller read earlier. Returns 0 when the component is missing or deleted. config
     * must not be null.
     */
    @Override
    public int updateCustomizedHomepageComponentVersion(
            int companyKey,
            int componentKey,
            String filePath,
            CustomizedHomepageComponentConfig config,
            int updatedBy)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         * - 이 SQL은 기존 스키마를 변경하지 않는다.
         *
         * UPDATE 구조:
         * - 새 파일을 현재 버전으로 반영한다.
         * - version은 기존 값에 1을 증가시킨다.
         * - file_path는 새 파일 경로로 변경한다.
         * - render_mode / entry_file / icon / default_width / default_height도 config 값으로 함께 갱신한다.
         *
         * WHERE 기준:
         * - company_key로 회사 범위를 제한한다.
         * - component_key로 대상 컴포넌트를 단건으로 한정한다.
         * - deleted = 'N'인 경우에만 버전업을 허용하여 삭제된 컴포넌트가 다시 갱신되지 않도록 한다.
         *
         * updated_by / updated_at 설명:
         * - updated_by에는 버전업을 수행한 사용자 키를 저장한다.
         * - updated_at에는 현재 시각 Timestamp를 저장한다.
         */

        String sql = " UPDATE customized_homepage_component\n"
                + " SET file_path = :filePath,\n"
                + "     version = version + 1,\n"
                + "     render_mode = :renderMode,\n"
                + "     entry_file = :entryFile,\n"
                + "     icon = :icon,\n"
                + "     default_width = :defaultWidth,\n"
                + "     default_height = :defaultHeight,\n"
                + "     updated_by = :updatedBy,\n"
                + "     updated_at = :updatedAt\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND component_key = :componentKey\n"
                + "   AND deleted = 'N'\n";

        Timestamp now = Timestamp.valueOf(LocalDateTime.now());

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("filePath", filePath)
                .addValue("renderMode", config.getRenderMode())
                .addValue("entryFile", config.getEntryFile())
                .addValue("icon", config.getIcon())
                .addValue("defaultWidth", config.getDefaultWidth())
                .addValue("defaultHeight", config.getDefaultHeight())
                .addValue("updatedBy", updatedBy)
                .addValue("updatedAt", now);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Renames an active component only. Returns 0 when it is missing or deleted, and the stored
     * name then stays unchanged.
     */
    @Override
    public int updateCustomizedHomepageComponentName(int companyKey, int componentKey, String componentName, int updatedBy)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         *
         * UPDATE 구조:
         * - 컴포넌트명을 수정할 때 사용한다.
         * - component_name만 변경하고 display_order / file_path / version은 건드리지 않는다.
         * - updated_by / updated_at는 수정자와 수정 시각을 남기기 위해 함께 갱신한다.
         *
         * WHERE 기준:
         * - company_key로 회사 범위를 제한한다.
         * - component_key로 대상 컴포넌트를 단건으로 한정한다.
         * - deleted = 'N'으로 삭제되지 않은 컴포넌트만 수정 가능하게 한다.
         */

        String sql = " UPDATE customized_homepage_component\n"
                + " SET component_name = :componentName,\n"
                + "     updated_by = :updatedBy,\n"
                + "     updated_at = :updatedAt\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND component_key = :componentKey\n"
                + "   AND deleted = 'N'\n";

        Timestamp now = Timestamp.valueOf(LocalDateTime.now());

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("componentName", componentName)
                .addValue("updatedBy", updatedBy)
                .addValue("updatedAt", now);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).update(sql, params);
    }

    /**
     * Writes the given display_order values for the company as one JDBC batch, stamped with the
     * same user and time.
     */
    @Override
    public void batchUpdateCustomizedHomepageComponentOrder(int companyKey, List<CustomizedHomepageComponentOrderDto> componentOrders, int updatedBy)
    {
        // Null and empty input both leave the table untouched, and no empty batch is sent.
        if (componentOrders == null || componentOrders.isEmpty())
        {
            return;
        }

        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         * - 별도 순서 테이블 없이 display_order 컬럼을 활용한다.
         *
         * UPDATE 구조:
         * - 변경된 카드 순서를 display_order 기준으로 저장한다.
         * - 전달받은 숫자를 그대로 display_order에 기록한다.
         * - 사용자별 순서가 아니라 회사 전체에서 공통으로 사용하는 순서다.
         *
         * 배치 실행 이유:
         * - 변경된 카드들을 한 번에 일괄 저장하기 위해 batchUpdate를 사용한다.
         *
         * WHERE 기준:
         * - company_key로 회사 범위를 제한한다.
         * - component_key로 순서를 바꾸려는 대상 컴포넌트를 단건으로 한정한다.
         * - deleted = 'N' 조건으로 삭제되지 않은 컴포넌트만 순서 저장 대상으로 삼는다.
         *
         * updated_by / updated_at 설명:
         * - 순서 변경을 수행한 사용자 key를 updated_by에 저장한다.
         * - 순서 변경 요청 시각을 updated_at에 함께 저장해 마지막 수정 시각을 갱신한다.
         */

        String sql = " UPDATE customized_homepage_component\n"
                + " SET display_order = :displayOrder,\n"
                + "     updated_by = :updatedBy,\n"
                + "     updated_at = :updatedAt\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND component_key = :componentKey\n"
                + "   AND deleted = 'N'\n";

        // One timestamp for the whole batch, so every reordered row shows the same updated_at.
        Timestamp now = Timestamp.valueOf(LocalDateTime.now());

        // Values are stored exactly as sent, with no renumbering and no duplicate check. Two
        // entries with the same order are both written, and the lists then break the tie by
        // component_key. Entries for deleted or unknown keys match no row and are skipped without
        // error.
        SqlParameterSource[] params = componentOrders.stream()
                .map(componentOrder -> new MapSqlParameterSource()
                        .addValue("companyKey", companyKey)
                        .addValue("componentKey", componentOrder.getComponentKey())
                        .addValue("displayOrder", componentOrder.getDisplayOrder())
                        .addValue("updatedBy", updatedBy)
                        .addValue("updatedAt", now))
                .toArray(SqlParameterSource[]::new);

        Objects.requireNonNull(getNamedParameterJdbcTemplate()).batchUpdate(sql, params);
    }

    /**
     * Returns MAX(display_order) + 1 over the company's active rows. Deleted rows do not count, so
     * once the last component is deleted, its order value can be given out again.
     */
    @Override
    public int getNextCustomizedHomepageComponentDisplayOrder(int companyKey)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         *
         * SELECT 구조:
         * - 같은 회사에 등록된 삭제되지 않은 컴포넌트의 display_order 최대값을 구한 뒤 +1한다.
         * - 새 컴포넌트가 등록될 때 기존 목록의 가장 마지막 순서 뒤에 붙이기 위한 목적이다.
         *
         * COALESCE 사용 이유:
         * - 등록된 컴포넌트가 하나도 없으면 MAX(display_order)가 null이 되므로 1부터 시작하도록 기본값 0을 둔다.
         *
         * WHERE 기준:
         * - company_key로 같은 회사 범위만 계산한다.
         * - deleted = 'N'인 활성 컴포넌트만 대상으로 계산해 삭제된 순서가 값 계산에 들어가지 않게 한다.
         *
         * 조회할 때 주의할 점:
         * - 결과가 null이면 1을 반환한다.
         */

        String sql = " SELECT COALESCE(MAX(display_order), 0) + 1\n"
                + " FROM customized_homepage_component\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND deleted = 'N'\n";

        SqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        // An aggregate without GROUP BY always returns exactly one row, so queryForObject does not
        // throw for a company with no components.
        Integer nextDisplayOrder = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql, params, Integer.class);

        // COALESCE already turns the empty case into 1. This maps a null result to the same 1.
        return nextDisplayOrder == null ? 1 : nextDisplayOrder;
    }

    /**
     * Lists active components the user may use, granted either directly by userKey or through any
     * of orgObjKeys. orgObjKeys may be null or empty, and then only direct user grants count.
     */
    @Override
    public List<AvailableCustomizedHomepageComponentDto> loadAvailableCustomizedHomepageComponentList(int companyKey, int userKey, Set<Integer> orgObjKeys)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블: 사용자 커스텀 컴포넌트 마스터
         * - customized_homepage_component_auth 테이블: 사용 권한 회원 / 조직 정보
         *
         * SELECT 구조:
         * - customized_homepage_component 테이블에서 카드 표시에 필요한 컬럼만 조회한다.
         * - component_key / component_name / icon / default_width / default_height / render_mode를 반환한다.
         *
         * JOIN / EXISTS 구조:
         * - customized_homepage_component_auth 테이블을 EXISTS 서브쿼리로 참조한다.
         * - 현재 사용자 user_key가 권한에 포함되어 있거나,
         *   현재 사용자가 속한 조직 orgObjKeys 중 하나가 권한에 포함되어 있는 경우만 조회한다.
         *
         * WHERE 조건:
         * - company_key가 같은 회사의 컴포넌트만 조회한다.
         * - deleted = 'N'으로 삭제되지 않은 컴포넌트만 대상에 포함한다.
         *
         * IN 조건 기준:
         * - orgObjKeys가 존재할 경우 a.org_obj_key IN (:orgObjKeys)로 사용자 소속 조직 중 하나와 일치한 요소를 조회한다.
         * - orgObjKeys가 비어있으면 사용자 직접 권한(user_key) 기준으로만 조회된다.
         *
         * ORDER BY 기준:
         * - display_order ASC로 정렬한다.
         * - display_order가 같은 경우를 대비해 component_key ASC를 보조 정렬 기준으로 사용한다.
         */

        boolean hasOrgObjKeys = orgObjKeys != null && !orgObjKeys.isEmpty();

        // The SQL text and the parameter map both branch on hasOrgObjKeys and must stay in step.
        // If :orgObjKeys appears in the text without a bound value, the query fails at execution.
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT \n");
        sql.append("        c.component_key, \n");
        sql.append("        c.component_name, \n");
        sql.append("        c.icon, \n");
        sql.append("        c.default_width, \n");
        sql.append("        c.default_height, \n");
        sql.append("        c.render_mode \n");
        sql.append(" FROM customized_homepage_component c \n");
        sql.append(" WHERE c.company_key = :companyKey \n");
        sql.append("   AND c.deleted = 'N' \n");
        // EXISTS is used rather than a join, so a component granted to the user and to two of
        // their organisations is still returned once.
        sql.append("   AND EXISTS ( \n");
        sql.append("       SELECT 1 \n");
        sql.append("       FROM customized_homepage_component_auth a \n");
        sql.append("       WHERE a.company_key = c.company_key \n");
        sql.append("         AND a.component_key = c.component_key \n");
        sql.append("         AND ( \n");
        sql.append("             a.user_key = :userKey \n");

        if(hasOrgObjKeys)
        {
            // NamedParameterJdbcTemplate expands the set into one placeholder per element, so {10,
            // 20} becomes IN (?, ?). An empty set would produce IN (), which is not valid SQL, so
            // the clause is added only for a non-empty set.
            sql.append("             OR a.org_obj_key IN (:orgObjKeys) \n");
        }

        sql.append("         ) \n");
        sql.append("   ) \n");
        sql.append(" ORDER BY c.display_order ASC, c.component_key ASC ");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("userKey", userKey);

        if(hasOrgObjKeys)
        {
            params.addValue("orgObjKeys", orgObjKeys);
        }

        // Returns one DTO per row through the mapper, and an empty list when nothing matches.
        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql.toString(), params, new AvailableCustomizedHomepageComponentRowMapper());
    }

    /**
     * Loads the render fields of one active component. Besides the no-row case, a second matching
     * row would also make queryForObject throw IncorrectResultSizeDataAccessException.
     */
    @Override
    public CustomizedHomepageComponentRenderDto loadCustomizedHomepageComponentForRender(int companyKey, int componentKey)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블: 사용자 커스텀 컴포넌트 렌더링 메타 정보
         *
         * SELECT 구조:
         * - 컴포넌트를 표시할 렌더링 정보를 한 번에 조회한다.
         * - component_key / component_name / render_mode / entry_file 컬럼을 선택한다.
         * - 결과는 queryForObject로 단건 조회하며, dto와 mapper를 CustomizedHomepageComponentRenderDto / CustomizedHomepageComponentRenderRowMapper를 사용한다.
         *
         * WHERE 조건:
         * - company_key가 같은 회사의 컴포넌트만 조회한다.
         * - component_key가 매개변수로 받은 값과 일치하는 대상만 조회한다.
         * - deleted = 'N'으로 삭제되지 않은 컴포넌트만 렌더링 대상으로 사용한다.
         *
         * 조회할 때 주의할 점:
         * - queryForObject를 사용하므로 조건에 맞는 데이터가 없으면 EmptyResultDataAccessException이 발생할 수 있다.
         */

        String sql = " SELECT component_key,\n"
                + "        component_name,\n"
                + "        render_mode,\n"
                + "        entry_file\n"
                + " FROM customized_homepage_component\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND component_key = :componentKey\n"
                + "   AND deleted = 'N'\n";

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql, params, new CustomizedHomepageComponentRenderRowMapper());
    }

    /**
     * True only when the component is active in this company and at least one auth row grants it
     * to userKey or to one of orgObjKeys. Null or empty orgObjKeys limits the check to direct
     * grants.
     */
    @Override
    public boolean canUseCustomizedHomepageComponent(int companyKey, int userKey, int componentKey, Set<Integer> orgObjKeys)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블: 대상 커스텀 컴포넌트 존재 여부
         * - customized_homepage_component_auth 테이블: 사용 권한 회원 / 조직 정보
         *
         * SELECT COUNT 구조:
         * - 해당 사용자가 특정 컴포넌트를 사용할 수 있는지 COUNT(1)로 판별한다.
         * - 결과가 1 이상이면 사용 가능, 0이면 권한 없음으로 처리한다.
         *
         * JOIN / EXISTS 구조:
         * - customized_homepage_component를 기준 테이블로 사용한다.
         * - customized_homepage_component_auth를 EXISTS 서브쿼리로 참조한다.
         * - user_key 직접 비교 또는 org_obj_key IN (:orgObjKeys) 조건을 OR로 허용한다.
         *
         * WHERE 조건:
         * - company_key와 component_key가 일치하는 커스텀 컴포넌트만 조회한다.
         * - deleted = 'N'으로 삭제되지 않은 컴포넌트만 대상으로 삼는다.
         *
         * 조회할 때 주의할 점:
         * - 조직 목록이 없을 경우 IN (:orgObjKeys) 조건을 생략해야 빈 리스트 때문에 SQL 오류가 나지 않는다.
         * - 이 메소드는 권한 체크용이므로 파일 경로나 값을 반환하지 않고 boolean만 반환한다.
         */

        boolean hasOrgObjKeys = orgObjKeys != null && !orgObjKeys.isEmpty();

        // Same filter as the available-list query, narrowed to one componentKey. If the two drift
        // apart, the list could show a component that this check then denies.
        StringBuilder sql = new StringBuilder();
        sql.append(" SELECT COUNT(1) \n");
        sql.append(" FROM customized_homepage_component c \n");
        sql.append(" WHERE c.company_key = :companyKey \n");
        sql.append("   AND c.component_key = :componentKey \n");
        sql.append("   AND c.deleted = 'N' \n");
        sql.append("   AND EXISTS ( \n");
        sql.append("       SELECT 1 \n");
        sql.append("       FROM customized_homepage_component_auth a \n");
        sql.append("       WHERE a.company_key = c.company_key \n");
        sql.append("         AND a.component_key = c.component_key \n");
        sql.append("         AND ( \n");
        sql.append("             a.user_key = :userKey \n");

        if(hasOrgObjKeys)
        {
            // The IN clause and its parameter appear only for a non-empty set, for the same reason
            // as in the list query.
            sql.append("             OR a.org_obj_key IN (:orgObjKeys) \n");
        }

        sql.append("         ) \n");
        sql.append("   ) ");

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey)
                .addValue("userKey", userKey);

        if(hasOrgObjKeys)
        {
            params.addValue("orgObjKeys", orgObjKeys);
        }

        // COUNT always yields one row, so zero matches do not throw. The null check keeps the
        // unboxing in the comparison from throwing.
        Integer count = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql.toString(), params, Integer.class);

        return count != null && count > 0;
    }

    /**
     * True when an active row with this key exists in the company, regardless of any auth rows.
     */
    @Override
    public boolean existsCustomizedHomepageComponent(int companyKey, int componentKey)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         *
         * SELECT COUNT 구조:
         * - 단순 존재 여부 확인을 위해 COUNT(1)을 사용한다.
         *
         * WHERE 조건:
         * - company_key가 같은 회사 데이터를 조회한다.
         * - component_key가 일치하는 대상 커스텀 컴포넌트가 존재하는지 확인한다.
         * - deleted = 'N'으로 삭제되지 않은 컴포넌트만 대상으로 삼는다.
         *
         * 조회할 때 주의할 점:
         * - 이 메소드는 존재 여부만 판단하며 상태 값을 반환하지 않는다.
         */

        String sql = " SELECT COUNT(1)\n"
                + " FROM customized_homepage_component\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND component_key = :componentKey\n"
                + "   AND deleted = 'N'\n";

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey)
                .addValue("componentKey", componentKey);

        Integer count = Objects.requireNonNull(getNamedParameterJdbcTemplate()).queryForObject(sql, params, Integer.class);

        return count != null && count > 0;
    }

    /**
     * Uses the same columns and mapper as the permission-filtered list but skips the auth check,
     * so both return the identical DTO shape.
     */
    @Override
    public List<AvailableCustomizedHomepageComponentDto> loadAllAvailableCustomizedHomepageComponentList(int companyKey)
    {
        /*
         * SQL 설명 주석:
         *
         * 사용 테이블:
         * - customized_homepage_component 테이블만 사용한다.
         *
         * SELECT 구조:
         * - 컴포넌트 목록 컬럼만 조회한다.
         * - component_key / component_name / icon / default_width / default_height / render_mode를 반환한다.
         *
         * WHERE 조건:
         * - company_key가 같은 회사의 컴포넌트만 조회한다.
         * - deleted = 'N'으로 삭제되지 않은 컴포넌트만 사용 가능 목록에 포함한다.
         *
         * ORDER BY 기준:
         * - display_order ASC로 정렬한다.
         * - 같은 display_order를 가질 수 있는 가능성에 대비해 component_key ASC를 보조 정렬 기준으로 사용한다.
         *
         * 조회할 때 주의할 점:
         * - 권한 조건 없이 company_key + deleted = 'N'만 사용한다.
         */

        String sql = " SELECT\n"
                + "        component_key,\n"
                + "        component_name,\n"
                + "        icon,\n"
                + "        default_width,\n"
                + "        default_height,\n"
                + "        render_mode\n"
                + " FROM customized_homepage_component\n"
                + " WHERE company_key = :companyKey\n"
                + "   AND deleted = 'N'\n"
                + " ORDER BY display_order ASC, component_key ASC\n";

        MapSqlParameterSource params = new MapSqlParameterSource()
                .addValue("companyKey", companyKey);

        return Objects.requireNonNull(getNamedParameterJdbcTemplate()).query(sql, params, new AvailableCustomizedHomepageComponentRowMapper());
    }
}
