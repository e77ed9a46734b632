/*
 * Reads and writes rows of the bom_item table. Each row links a parent material instance to a
 * subitem instance with a quantity, description and note. Every method builds its SQL in a
 * StringBuilder and runs it through the NamedParameterJdbcTemplate from DaoBase with named
 * parameters, so values are bound rather than spliced into the text. The pair of parent and
 * subitem instance keys identifies a row for update and delete. Reads fetch all rows of one parent
 * and add both materials' details through joins.
 */
package com.fenmetia.tm.data.dao;

import com.fenmetia.framework.common.DaoBase;
import com.fenmetia.tm.data.BomItem;
import com.fenmetia.tm.data.dao.mapper.BomItemRowMapper;

import java.util.List;

import org.springframework.jdbc.core.namedparam.MapSqlParameterSource;
import org.springframework.jdbc.core.namedparam.SqlParameterSource;
import org.springframework.stereotype.Repository;

@Repository
public class BomDao extends DaoBase implements BomDaoIF {

    /**
     * Sets no db type, unlike the subclasses, which each call setDbType in their constructors.
     */
    public BomDao() {
        // Do nothing here.
    }

    @Override
    public List<BomItem> loadBomItems(int materialInstanceKey) {
        // The bom_item row is joined to material_instance twice, as mi for the parent and submi
        // for the subitem, and each of those to its material row. The joins are inner, so a row
        // whose instance or material is missing is left out of the result.
        StringBuilder _sql = new StringBuilder();
        _sql.append(" SELECT bi.material_instance_key, \n");
        _sql.append("     mi.material_key, \n");
        _sql.append("     m.material_id, \n");
        _sql.append("     bi.subitem_instance_key, \n");
        // Subitem columns get aliases because the parent and the subitem come from the same
        // tables; the row mapper sees these aliases as column labels.
        _sql.append("     submi.material_key AS subitemKey, \n");
        _sql.append("     submi.revision AS subitemRevision, \n");
        _sql.append("     sub.material_id AS subitemId, \n");
        _sql.append("     submi.material_no AS subitemNo, \n");
        _sql.append("     submi.name AS subitemName, \n");
        _sql.append("     submi.status AS subitemStatus, \n");
        _sql.append("     submi.unit AS subitemUnit, \n");
        _sql.append("     submi.price_per_unit, \n");
        _sql.append("     bi.quantity, \n");
        _sql.append("     bi.description, \n");
        _sql.append("     bi.note \n");
        _sql.append(" FROM bom_item bi \n");
        _sql.append(" JOIN material_instance mi ON bi.material_instance_key = mi.material_instance_key \n");
        _sql.append(" JOIN material_instance submi ON bi.subitem_instance_key = submi.material_instance_key \n");
        _sql.append(" JOIN material m ON mi.material_key = m.material_key \n");
        _sql.append(" JOIN material sub ON submi.material_key = sub.material_key \n");
        _sql.append(" WHERE bi.material_instance_key = :materialInstanceKey");

        // Returns an empty list when the parent has no items; each row becomes a BomItem through
        // BomItemRowMapper.
        return this.getNamedParameterJdbcTemplate().query(_sql.toString(),
                new MapSqlParameterSource("materialInstanceKey", materialInstanceKey), new BomItemRowMapper());
    }

    @Override
    public void createBomItem(int materialInstanceKey, int subitemInstanceKey, float quantity,
            String description, String note) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" INSERT INTO bom_item( \n");
        _sql.append("     material_instance_key, \n");
        _sql.append("     subitem_instance_key, \n");
        _sql.append("     quantity, \n");
        _sql.append("     description, \n");
        _sql.append("     note \n");
        _sql.append(" ) VALUES ( \n");
        _sql.append("     :materialInstanceKey, \n");
        _sql.append("     :subitemInstanceKey, \n");
        _sql.append("     :quantity, \n");
        _sql.append("     :description, \n");
        _sql.append("     :note \n");
        _sql.append(" )");

        // Quantity is bound as a float, so a value such as 0.1 is stored with float precision
        // rather than as an exact decimal.
        SqlParameterSource params = new MapSqlParameterSource("materialInstanceKey", materialInstanceKey)
            .addValue("subitemInstanceKey", subitemInstanceKey)
            .addValue("quantity", quantity)
            .addValue("description", description)
            .addValue("note", note);

        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void updateBomItem(int materialInstanceKey, int subitemInstanceKey, float quantity,
            String description, String note) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" UPDATE bom_item SET quantity = :quantity, \n");
        _sql.append("     description = :description, \n");
        _sql.append("     note = :note \n");
        _sql.append("     WHERE material_instance_key = :materialInstanceKey \n");
        _sql.append("     AND subitem_instance_key = :subitemInstanceKey");

        SqlParameterSource params = new MapSqlParameterSource("quantity", quantity)
            .addValue("description", description)
            .addValue("note", note)
            .addValue("materialInstanceKey", materialInstanceKey)
            .addValue("subitemInstanceKey", subitemInstanceKey);

        // The update count is discarded, so when no row matches the key pair nothing changes and
        // the call still returns normally.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(), params);
    }

    @Override
    public void deleteBomItem(int materialInstanceKey, int subitemInstanceKey) {
        StringBuilder _sql = new StringBuilder();
        _sql.append(" DELETE FROM bom_item \n");
        _sql.append("     WHERE material_instance_key = :materialInstanceKey \n");
        _sql.append("     AND subitem_instance_key = :subitemInstanceKey");

        // As with update, deleting a pair that has no row is not reported.
        this.getNamedParameterJdbcTemplate().update(_sql.toString(),
                new MapSqlParameterSource("materialInstanceKey", materialInstanceKey)
                        .addValue("subitemInstanceKey", subitemInstanceKey));
    }

}
