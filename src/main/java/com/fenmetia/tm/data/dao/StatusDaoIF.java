package com.fenmetia.tm.data.dao;

import com.fenmetia.tm.data.Status;
import com.fenmetia.tm.data.StatusColorTag;
import com.fenmetia.tm.data.StatusWorkItemCount;

import java.util.List;
import java.util.Optional;

/**
 * Status data access methods.
 *
 */
public interface StatusDaoIF {
	/**
	 * Get status data for specific status object key.
	 * 
	 * @param companyKey   Company key
	 * @param statusObjKey Status object key
	 * @return status status.
	 */
	public Optional<Status> getStatus(int companyKey, int statusObjKey);

	/**
	 * Get status data for project.
	 * 
	 * @param companyKey     Company key
	 * @param projectObjKey  Project object key
	 * 
	 * @return List&lt;Status&gt; status information
	 */
	public List<Status> loadProjectStatus(int companyKey, int projectObjKey);

	/**
	 * Creates a status. Does the following:
	 * 
	 * 1) Adds a row to the status table.
	 * 
	 * @param status Status data.
	 * @return Record if created.
	 */
	public int createStatus(Status status);

	/**
	 * Update a status.
	 * 
	 * @param status Status data to update.
	 * @return Record if updated.
	 */
	public int updateStatus(Status status);

	/**
	 * Delete a status.
	 * 
	 * @param status Status data to delete.
	 * @return Record if deleted.
	 */
	public int deleteStatus(Status status);

	/**
	 * Get workitem count for each project status.
	 *
	 * @param companyKey    Company key.
	 * @param projObjKey    Project object key.
	 * @return status statitics.
	 */
	public List<StatusWorkItemCount> getStatusWorkItemCount(int companyKey, int projObjKey);

	/**
	 * Get the color tags of the project statuses.
	 *
	 * @param companyKey    Company key.
	 * @param projObjKey    Project object key.
	 * @return status color tags.
	 */
	public List<StatusColorTag> getStatusColorTag(int companyKey, int projObjKey);
}
