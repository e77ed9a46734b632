/*
 * Overrides three material_instance update statements from MaterialDao and runs them through the
 * inherited named-parameter JDBC template, each stamping last_modified_at from the database clock.
 * Each method builds its SQL text in a StringBuilder, binds values by name in a
 * MapSqlParameterSource and runs one update. The affected-row count is discarded, so a key that
 * matches no row changes nothing and raises no error. The constructor fixes the database type code
 * before any query runs.
 */
package com.fenmetia.tm.data.dao;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

/**
 * Oracle 부품 DAO
 *
 */
@Repository
public class MaterialOQDao extends MaterialDao {

	public MaterialOQDao() {
		super();
		// Sets the inherited database type code to 2 after the base constructor has run, so every
		// instance of this DAO carries that code.
		setDbType(2);
	}

	/**
	 * Changes only status and last_modified_at of one row, matched on both company_key and
	 * material_instance_key; for example companyKey 5, key 12 and status 3 touch at most the row
	 * holding those two keys.
	 */
	@Override
	public void updateMaterialInstanceStatus(int companyKey, int materialInstanceKey, int status) {

		StringBuilder _sql = new StringBuilder();
		// Each fragment ends in a space or newline and the next begins with a space, so the joined
		// keywords never run together.
		_sql.append(" UPDATE material_instance SET status = :status, \n");
		_sql.append("     last_modified_at = current_timestamp \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND material_instance_key = :materialInstanceKey");

		// The names given to addValue must match the :placeholders exactly; their order does not
		// matter, but a placeholder with no value makes the template throw.
		SqlParameterSource params = new MapSqlParameterSource("companyKey", companyKey)
				.addValue("materialInstanceKey", materialInstanceKey)
				.addValue("status", status);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}

	/**
	 * Overwrites every descriptive column, all twenty uda columns included, in one statement; the
	 * row is matched on material_instance_key alone, and a null String argument writes NULL
	 * instead of leaving the column as it was.
	 */
	@Override
	public void updateMaterialInstance(int materialInstanceKey, int categoryKey, String categoryName, String materialNo, String name, String revision, String nameOnInvoice, String model, String manufacturer, String manufacturingLocation, String unit, float pricePerUnit, int unitPerPackage, int basicQuantity, int leadTime, int warrantyDuration, int maintenanceCycle, String note, String uda0, String uda1, String uda2, String uda3, String uda4, String uda5, String uda6, String uda7, String uda8, String uda9, String uda10, String uda11, String uda12, String uda13, String uda14, String uda15, String uda16, String uda17, String uda18, String uda19) {

		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE material_instance SET \n");
		_sql.append("     category_key = :categoryKey, \n");
		_sql.append("     category_name = :categoryName, \n");
		_sql.append("     material_no = :materialNo, \n");
		_sql.append("     name = :name, \n");
		_sql.append("     revision = :revision, \n");
		// last_modified_at takes the database clock, not a bound value, so no parameter exists for
		// it.
		_sql.append("     last_modified_at = current_timestamp, \n");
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
		// This last SET item has no trailing comma, so a column added after it needs one here.
		_sql.append("     uda19 = :uda19 \n");
		_sql.append(" WHERE material_instance_key = :materialInstanceKey");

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

	/**
	 * Sets status to the fixed value 1, records who published it and why, replaces revision and
	 * stamps published_at and last_modified_at from the database clock, for the row matching both
	 * companyKey and materialInstanceKey.
	 */
	@Override
	public void publishMaterialInstance(int companyKey, int materialInstanceKey, int publishedBy, String publishedDesc, String revision) {
		StringBuilder _sql = new StringBuilder();
		_sql.append(" UPDATE material_instance \n");
		_sql.append(" SET status = 1, \n");
		_sql.append("     published_at = current_timestamp, \n");
		_sql.append("     published_by = :publishedBy, \n");
		_sql.append("     published_desc = :publishedDesc, \n");
		_sql.append("     last_modified_at = current_timestamp, \n");
		_sql.append("     revision = :revision \n");
		_sql.append(" WHERE company_key = :companyKey \n");
		_sql.append(" AND material_instance_key = :materialInstanceKey");

		SqlParameterSource params = new MapSqlParameterSource("publishedBy", publishedBy)
				.addValue("publishedDesc", publishedDesc)
				.addValue("revision", revision)
				.addValue("companyKey", companyKey)
				.addValue("materialInstanceKey", materialInstanceKey);

		getNamedParameterJdbcTemplate().update(_sql.toString(), params);
	}
}
