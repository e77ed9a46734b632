package com.fenmetia.tm.servlet.asp;
import com.fenmetia.framework.common.FileUtil;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.app.Application;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsIssueAuthorizer;
import com.fenmetia.tm.data.OBSRoot;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.UserBrief;
import com.fenmetia.tm.data.dao.ProjectDaoIF;
import com.fenmetia.tm.db.DBUtil;
import com.fenmetia.tm.db.GenKey;
import com.fenmetia.tm.server.AttachmentIF;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.DocSecurityIF;
import com.fenmetia.tm.server.DocVersionIF;
import com.fenmetia.tm.server.FolderIF;
import com.fenmetia.tm.server.KnowledgeIF;
import com.fenmetia.tm.server.LicenseIF;
import com.fenmetia.tm.server.MarsIF;
import com.fenmetia.tm.server.NotifierIF;
import com.fenmetia.tm.server.ObjIF;
import com.fenmetia.tm.server.PdfWaterMarkIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ResourceIF;
import com.fenmetia.tm.server.SearchIF;
import com.fenmetia.tm.server.SnGeneratorIF;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.TopicIF;
import com.fenmetia.tm.server.TriggerIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.UserIF;
import java.util.List;
import javax.sql.DataSource;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;

/*
 * Holds the injected service dependencies and a helper that builds an issue
 * authorizer for PDF review on a given company, user and issue.
 */
@Controller
public class ProjectDocWIF {
	private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);
	@Autowired
	private Application app;
	@Autowired
	private VirtualSession session;
	@Autowired
	@Qualifier("ASP")
	private RequestDispatchManager rm;
	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private DocIF docIF = null;
	@Autowired
	private DocSecurityIF docSecurityIF = null;
	@Autowired
	private NotifierIF _notifierIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private TopicIF topicIF = null;
	@Autowired
	private DocVersionIF _docVersionIF = null;
	@Autowired
	private TaskFlowIF _taskFlowIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private UserIF userIF = null;
	@Autowired
	private UdaIF udaif = null;
	@Autowired
	private ProjectDaoIF projectDaoIF = null;
	@Autowired
	private MarsIF marsIF = null;
	@Autowired
	private DBUtil dbUtil;
	@Autowired
	private DataSource tmDB;
	@Autowired
	private GenKey genKey;
	@Autowired
	private KnowledgeIF knowledgeIF;
	@Autowired
	private FileUtil fileUtil;
	@Autowired
	private LicenseIF licenseIF;
	@Autowired
	private ObjIF objIF;
	@Autowired
	private SnGeneratorIF snGeneratorIF;
	@Autowired
	private UdaIF udaIF = null;

	@Autowired
	private AttachmentIF attachmentIF;
	@Autowired
	private SearchIF searchIF;
	@Autowired
	private TriggerIF triggerIF = null;
	@Autowired
	private FolderIF folderIF;

	@Autowired
	private ResourceIF resourceIF;

	@Autowired
	private PdfWaterMarkIF pdfWaterMarkIF;

	@Autowired
	private DocIF _docIF = null;

	/**
	 * Builds the issue authorizer used for PDF review, or returns null when there is no issue or
	 * it belongs to another company. Callers must handle the null result.
	 */
	private MarsIssueAuthorizer getPdfReviewIssueAuthorizer(Company aCompany, User aUser, Issue aIssue) throws ServerException {
		// Short-circuit order matters: aCompany is dereferenced only when aIssue is non-null, so a
		// null issue returns null even with a null company.
		if (aIssue == null || aIssue.getCompanyKey() != aCompany.getCompanyKey()) {
			return null;
		}
		// The OBS tree and the owner list are loaded before the branch because both getInstance
		// overloads take them.
		OBSRoot<?> obsRoot = resourceIF.getOBSTree(aCompany.getCompanyKey(), aUser.getOrgType(), app.isLdapSupport());
		List<UserBrief> ownerList = _taskFlowIF.getTodoOwnersByObjKey(
				aCompany.getCompanyKey(),
				aIssue.getIssueObjKey(),
				10);
		// Project issues get the project-aware overload, with the project resolved from the
		// issue's root object key.
		if (aIssue.isProjIssue()) {
			Project project = projectIF.getProject(aCompany, aIssue.getRootObjKey());
			return MarsIssueAuthorizer.getInstance(
					aIssue,
					aUser,
					obsRoot,
					project,
					ownerList,
					marsIF,
					companyIF);
		}
		else {
			// Issues outside a project are authorized without a project context.
			return MarsIssueAuthorizer.getInstance(
					aIssue,
					aUser,
					obsRoot,
					ownerList,
					marsIF,
					companyIF);
		}
	}
}
