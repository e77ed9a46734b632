/*
 * Supplies SQL text for four material-instance operations of MaterialDao, for the database type
 * set to 1 in the constructor. Each method builds a statement with named placeholders in a
 * StringBuilder, binds the arguments through a MapSqlParameterSource, and runs it on the
 * NamedParameterJdbcTemplate returned by getNamedParameterJdbcTemplate(). The three updates stamp
 * last_modified_at with the database function getdate(), so the time comes from the database
 * clock, not the JVM. The single query maps its row with MaterialInstanceMapper. The class keeps
 * no fields of its own.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.MaterialInstance;
import com.fenmetia.tm.data.dao.mapper.MaterialInstanceMapper;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * The Class MaterialMQDao.
 */
@Repository
public class MaterialMQDao extends MaterialDao {

	/**
	 * Instantiates a new material mq dao.
	 */
	public MaterialMQDao() {
		// Runs at construction, so the type is already set on the parent before any query method
		// of this instance is called.
		setDbType(1);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.MaterialDao#findMaterialInstanceByRevision(int, int, java.lang.String)
	 */
	@Override
	public MaterialInstance findMaterialInstanceByRevision(int companyKey, int materialKey, String revision) {
		// The inner join adds material_id and created_by from the owning material row to the
		// instance's columns, so an instance whose material_key has no material row is not
		// returned at all.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" SELECT \n");
		_sql.append("     mi.company_key, \n");
		_sql.append("     mi.material_instance_key, \n");
		_sql.append("     mi.material_key, \n");
		_sql.append("     mi.category_key, \n");
		_sql.append("     mi.category_name, \n");
		_sql.append("     m.material_id, \n");
		_sql.append("     m.created_by, \n");
		_sql.append("     mi.material_no, \n");
		_sql.append("     mi.name, \n");
		_sql.append("     mi.revision, \n");
		_sql.append("     mi.published_at, \n");
		_sql.append("     mi.published_by, \n");
		_sql.append("     mi.published_desc, \n");
		_sql.append("     mi.status, \n");
		_sql.append("     mi.last_modified_at, \n");
		_sql.append("     mi.name_on_invoice, \n");
		_sql.append("     mi.model, \n");
		_sql.append("     mi.manufacturer, \n");
		_sql.append("     mi.manufacturing_location, \n");
		_sql.append("     mi.unit, \n");
		_sql.append("     mi.price_per_unit, \n");
		_sql.append("     mi.unit_per_package, \n");
		_sql.append("     mi.basic_quantity, \n");
		_sql.append("     mi.lead_time, \n");
		_sql.append("     mi.warranty_duration, \n");
		_sql.append("     mi.maintenance_cycle, \n");
		_sql.append("     mi.note, \n");
		_sql.append("     mi.uda0, \n");
		_sql.append("     mi.uda1, \n");
		_sql.append("     mi.uda2, \n");
		_sql.append("     mi.uda3, \n");
		_sql.append("     mi.uda4, \n");
		_sql.append("     mi.uda5, \n");
		_sql.append("     mi.uda6, \n");
		_sql.append("     mi.uda7, \n");
		_sql.append("     mi.uda8, \n");
		_sql.append("     mi.uda9, \n");
		_sql.append("     mi.uda10, \n");
		_sql.append("     mi.uda11, \n");
		_sql.append("     mi.uda12, \n");
		_sql.append("     mi.uda13, \n");
		_sql.append("     mi.uda14, \n");
		_sql.append("     mi.uda15, \n");
		_sql.append("     mi.uda16, \n");
		_sql.append("     mi.uda17, \n");
		_sql.append("     mi.uda18, \n");
		_sql.append("     mi.uda19, \n");
		_sql.append("     mi.is_current_flag \n");
		_sql.append(" FROM material_instance mi \n");
		_sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
		_sql.append(" WHERE mi.company_key = :companyKey  \n");
		_sql.append(" AND mi.material_key = :materialKey \n");
		// Casting the column to VARCHAR turns the match into a text comparison against the String
		// argument, so revision "2" matches a column value that casts to "2", while "02" does not.
		_sql.append(" AND CAST(revision AS VARCHAR) = :revision");
		// queryForObject needs exactly one row: no match throws EmptyResultDataAccessException and
		// more than one throws IncorrectResultSizeDataAccessException, so a caller that may find
		// nothing must catch the first.
		return getNamedParameterJdbcTemplate().queryForObject(_sql.toString(),
				new MapSqlParameterSource("companyKey", companyKey)
				.addValue("materialKey", materialKey)
				.addValue("revision", revision),
				new MaterialInstanceMapper());
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.MaterialDao#updateMaterialInstanceStatus(int, int, int)
	 */
	@Override
	public void updateMaterialInstanceStatus(int companyKey, int materialInstanceKey, int status) {
		// Changes only status and last_modified_at, and matches on companyKey as well as
		// materialInstanceKey, so an instance key from another company updates no row.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE material_instance SET status = :status, \n");
		_sql.append("        last_modified_at = getdate() \n");
		_sql.append("    WHERE company_key = :companyKey \n");
		_sql.append("        AND material_instance_key = :materialInstanceKey");
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("materialInstanceKey", materialInstanceKey)
				.addValue("status", status);
		// The affected-row count that update returns is dropped, so a key that matches nothing
		// completes without any error.
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.MaterialDao#updateMaterialInstance(int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, float, int, int, int, int, int, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String, java.lang.String)
	 */
	@Override
	public void updateMaterialInstance(int materialInstanceKey, int categoryKey,
			String categoryName, String materialNo, String name, String revision, 
			String nameOnInvoice, String model, String manufacturer, String manufacturingLocation,
			String unit, float pricePerUnit, int unitPerPackage, int basicQuantity, int leadTime, int warrantyDuration,
			int maintenanceCycle, String note, String uda0, String uda1, String uda2,
			String uda3, String uda4, String uda5, String uda6, String uda7,
			String uda8, String uda9, String uda10, String uda11, String uda12,
			String uda13, String uda14, String uda15, String uda16, String uda17,
			String uda18, String uda19) {
		// Overwrites every listed column in one statement, revision included, with exactly the
		// values given; a null String argument writes NULL instead of keeping the stored value.
		// Status, the published fields and is_current_flag are not in the SET list and keep their
		// values.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE material_instance SET \n");
		_sql.append("     category_key = :categoryKey, \n");
		_sql.append("     category_name = :categoryName, \n");
		_sql.append("     material_no = :materialNo, \n");
		_sql.append("     name = :name, \n");
		_sql.append("     revision = :revision, \n");
		_sql.append("     last_modified_at = getdate(), \n");
		_sql.append("     name_on_invoice = :nameOnInvoice, \n");
		_sql.append("     model = :model, \n");
		_sql.append("     manufacturer = :manufacturer, \n");
		_sql.append("     manufacturing_location = :manufacturingLocation, \n");
		_sql.append("     unit = :unit, \n");
		_sql.append("     price_per_unit = :pricePerUnit, \n");
		_sql.append("     unit_per_package = :unitPerPackage, \n");
		_sql.append("     basic_quantity = :basicQuantity, \n");
		_sql.append("     lead_time = :leadTime, \n");
		_sql.append("     warranty_duration = :warrantyDuration, \n");
		_sql.append("     maintenance_cycle = :maintenanceCycle, \n");
		_sql.append("     note = :note, \n");
		_sql.append("     uda0 = :uda0, \n");
		_sql.append("     uda1 = :uda1, \n");
		_sql.append("     uda2 = :uda2, \n");
		_sql.append("     uda3 = :uda3, \n");
		_sql.append("     uda4 = :uda4, \n");
		_sql.append("     uda5 = :uda5, \n");
		_sql.append("     uda6 = :uda6, \n");
		_sql.append("     uda7 = :uda7, \n");
		_sql.append("     uda8 = :uda8, \n");
		_sql.append("     uda9 = :uda9, \n");
		_sql.append("     uda10 = :uda10, \n");
		_sql.append("     uda11 = :uda11, \n");
		_sql.append("     uda12 = :uda12, \n");
		_sql.append("     uda13 = :uda13, \n");
		_sql.append("     uda14 = :uda14, \n");
		_sql.append("     uda15 = :uda15, \n");
		_sql.append("     uda16 = :uda16, \n");
		_sql.append("     uda17 = :uda17, \n");
		_sql.append("     uda18 = :uda18, \n");
		_sql.append("     uda19 = :uda19 \n");
		// Unlike the other three methods here, the row is matched on materialInstanceKey alone,
		// with no company_key condition.
		_sql.append(" WHERE material_instance_key = :materialInstanceKey");
		// Each :name placeholder in the SQL needs a matching addValue here; adding a column to the
		// SET list without binding its value makes the update fail at execution with a
		// missing-parameter error.
		SqlParameterSource params = new MapSqlParameterSource("materialInstanceKey", materialInstanceKey)
				.addValue("categoryKey", categoryKey)
				.addValue("categoryName", categoryName)
				.addValue("materialNo", materialNo)
				.addValue("name", name)
				.addValue("revision", revision)
				.addValue("nameOnInvoice", nameOnInvoice)
				.addValue("model", model)
				.addValue("manufacturer", manufacturer)
				.addValue("manufacturingLocation", manufacturingLocation)
				.addValue("unit", unit)
				.addValue("pricePerUnit", pricePerUnit)
				.addValue("unitPerPackage", unitPerPackage)
				.addValue("basicQuantity", basicQuantity)
				.addValue("leadTime", leadTime)
				.addValue("warrantyDuration", warrantyDuration)
				.addValue("maintenanceCycle", maintenanceCycle)
				.addValue("note", note)
				.addValue("uda0", uda0)
				.addValue("uda1", uda1)
				.addValue("uda2", uda2)
				.addValue("uda3", uda3)
				.addValue("uda4", uda4)
				.addValue("uda5", uda5)
				.addValue("uda6", uda6)
				.addValue("uda7", uda7)
				.addValue("uda8", uda8)
				.addValue("uda9", uda9)
				.addValue("uda10", uda10)
				.addValue("uda11", uda11)
				.addValue("uda12", uda12)
				.addValue("uda13", uda13)
				.addValue("uda14", uda14)
				.addValue("uda15", uda15)
				.addValue("uda16", uda16)
				.addValue("uda17", uda17)
				.addValue("uda18", uda18)
				.addValue("uda19", uda19);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/* (non-Javadoc)
	 * @see com.fenmetia.tm.data.dao.MaterialDao#publishMaterialInstance(int, int, int, java.lang.String, java.lang.String)
	 */
	@Override
	public void publishMaterialInstance(int companyKey, int materialInstanceKey,
			int publishedBy, String publishedDesc, String revision) {
		// Publishing sets status to the fixed value 1 and records publisher, description and
		// revision in the same statement, so the row never shows the new status without the new
		// revision.
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE material_instance \n");
		_sql.append(" SET status = 1, \n");
        // published_at and last_modified_at both take getdate() within this one statement, so
        // publishing also counts as a modification.
        _sql.append("     published_at = getdate(), \n");
		_sql.append("     published_by = :publishedBy, \n");
		_sql.append("     published_desc = :publishedDesc, \n");
		_sql.append("     last_modified_at = getdate(), \n");
		_sql.append("     revision = :revision \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND material_instance_key = :materialInstanceKey");
		// Binding is by name, so the order of these addValue calls need not follow the placeholder
		// order in the SQL.
		SqlParameterSource params = new MapSqlParameterSource("publishedBy", publishedBy)
				.addValue("publishedDesc", publishedDesc)
				.addValue("revision", revision)
				.addValue("companyKey", companyKey)
				.addValue("materialInstanceKey", materialInstanceKey);
		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
