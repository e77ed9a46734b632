/*
 * Serves read-only JSON views of a company's equipment and equipment categories. Each request
 * loads the company's equipment tree root from equipmentIF and answers from that tree. A missing
 * tree, or a key not found in it, becomes HTTP 404. Nothing is cached between requests, so every
 * call reloads the tree.
 */
package com.fenmetia.tm.ws.rest;

import com.fenmetia.tm.data.Equipment;
import com.fenmetia.tm.data.EquipmentCategory;
import com.fenmetia.tm.data.EquipmentCategoryBase;
import com.fenmetia.tm.data.EquipmentTreeRoot;

import java.util.List;

import javax.inject.Singleton;
import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.WebApplicationException;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

@Singleton
@Path("/")
@Produces({MediaType.APPLICATION_JSON})
public class EquipmentResource extends ResourceBase
{
    public EquipmentResource() {
    }


    /**-------------------------------------------------------------------------
     * 取得設備資訊
     *-------------------------------------------------------------------------
     */
    @Path("/equipments/{companykey: [0-9]*}")
    @GET
    public final List<Equipment> getEquipments(
            @PathParam("companykey")    int company_key)
    {
        EquipmentTreeRoot tRoot = null;

        // A null root means the company has no equipment tree. That case is reported as 404
        // instead of an empty list.
        tRoot = equipmentIF.loadEquipmentTreeRoot(company_key);
        if (tRoot == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // Returns every equipment item held in the tree, flattened into one list.
        return tRoot.getAllEquipments();
    }




    /**-------------------------------------------------------------------------
     * 取得設備資訊
     *-------------------------------------------------------------------------
     */
    @GET
    @Path("/equipment/{companykey: [0-9]*}/{equipmentkey: [0-9]*}")
    public final Equipment getEquipment(
            @PathParam("companykey")    int company_key,
            @PathParam("equipmentkey")  int equipment_key)
   {

        EquipmentTreeRoot tRoot = null;

        // The whole tree is loaded even though only one item is needed, because lookup by key is
        // done through the root.
        tRoot = equipmentIF.loadEquipmentTreeRoot(company_key);
        if (tRoot == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // An unknown equipment key yields 404 rather than a null response body.
        Equipment equipment = tRoot.getEquipment(equipment_key);
        if (equipment == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        return equipment;
    }




    /**-------------------------------------------------------------------------
     * 取得設備資訊
     *-------------------------------------------------------------------------
     */
    @Path("/equipmentCategories/{companykey: [0-9]*}")
    @GET
    public final List<EquipmentCategoryBase> getEquipmentCategories(
            @PathParam("companykey")    int company_key)
    {
        EquipmentTreeRoot tRoot = null;

        tRoot = equipmentIF.loadEquipmentTreeRoot(company_key);
        if (tRoot == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // Returns the base form of every category, the same type the single-category endpoint
        // below returns.
        return tRoot.getAllEquipmentCategoryBases();
    }




    /**-------------------------------------------------------------------------
     * 取得設備資訊
     *-------------------------------------------------------------------------
     */
    @GET
    @Path("/equipmentCategory/{companykey: [0-9]*}/{categorykey: [0-9]*}")
    public final EquipmentCategoryBase getEquipmentCategory(
            @PathParam("companykey")    int company_key,
            @PathParam("categorykey")  int category_key)
   {

        EquipmentTreeRoot tRoot = null;

        tRoot = equipmentIF.loadEquipmentTreeRoot(company_key);
        if (tRoot == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }

        // getCategory returns the full EquipmentCategory. The endpoint replies with its
        // EquipmentCategoryBase, keeping the response shape consistent with the list endpoint. An
        // unknown key gives 404.
        EquipmentCategory equipmentCategory = tRoot.getCategory(category_key);
        if (equipmentCategory == null) {
            throw new WebApplicationException(Response.Status.NOT_FOUND);
        }


        return(equipmentCategory.getEquipmentCategoryBase());
    }
}
