package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuUtil;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormBean;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.RequestDispatchManager;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.ProjProcess;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Task;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.TaskflowBase;
import com.fenmetia.tm.data.TopicBase;
import com.fenmetia.tm.data.TreeNode;
import com.fenmetia.tm.data.TreeRoot;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.WorkPackage;
import com.fenmetia.tm.server.DocIF;
import com.fenmetia.tm.server.ObjIFImpl;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.servlet.TMWMUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

/**
 * Serves the project document pages. Per-user state such as tree expansion and the selected object
 * is kept in the VirtualSession, scoped by the domain ID.
 */
@Controller
public class ProjectDocWIF {
    private static final Logger _cat = LoggerFactory.getLogger(ProjectDocWIF.class);

    @Autowired
    private VirtualSession session;

    @Autowired
    @Qualifier("ASP")
    private RequestDispatchManager rm;

    @Autowired
    private DocIF docIF = null;

    @Autowired
    private TaskFlowIF _taskFlowIF = null;

    @Autowired
    private ProjectIF projectIF = null;

    /**
     * Any "cancel" parameter counts, even an empty one; only its presence is checked.
     */
    private boolean isCancel( WebContext cont ) {
    	return cont.getRequest().getParameter("cancel") != null;
    }

	private Doc computeDoc( Company company, FormSetting fs, int docType ) throws ServerException {
		Doc doc = computeDoc(company,fs);
		if ( doc.getDocType() != docType ) 
			throw new InvalidParameterServerException( "wrong doc type: " + doc.getDocObjKey() + " is not " + docType );
		return doc;
	}

	/**
	 * Accepts either of two types, so a document and its subdocument type can share one page. The
	 * error message names only docType.
	 */
	private Doc computeCodoc( Company company, FormSetting fs, int docType, int subDocType ) throws ServerException {
		Doc doc = computeDoc(company,fs);
		if ( doc.getDocType() != docType && doc.getDocType() != subDocType ) 
			throw new InvalidParameterServerException( "wrong doc type: " + doc.getDocObjKey() + " is not " + docType );
		return doc;
	}    
    
    /**
     * A missing or unparsable "dkey" falls back to -1 and is rejected here. A key of 0 still goes
     * to the lookup and fails only if no document is found.
     */
    private Doc computeDoc( Company company, FormSetting fs ) throws ServerException {
		int dkey = fs.getInt("dkey",-1);
		if ( dkey < 0 )
			throw new InvalidParameterServerException("missing dkey ");
	
		Doc doc = docIF.getDoc(company,dkey);
		if ( doc == null )
			throw new InvalidParameterServerException("invalid dkey " + dkey );
	
		return doc;
    }

	private Doc computeDoc( Company company, int dkey ) throws ServerException {
		if ( dkey < 0 )
			throw new InvalidParameterServerException("missing dkey ");
	
		Doc doc = docIF.getDoc(company,dkey);
		if ( doc == null )
			throw new InvalidParameterServerException("invalid dkey " + dkey );
	
		return doc;
    }
    
	/**
	 * Appends the named documents to docList and returns true if any of them was created by
	 * someone other than user. Keys that do not parse become 0. Keys with no matching document are
	 * logged and skipped. A subdocument in the list throws, but documents already added stay in
	 * docList.
	 */
	private boolean computeDocList(
			Company company, FormSetting fs, User user,
			List<Doc> docList, List<String> docObjKeys )
					throws ServerException {

		List<String> docObjKeyList = docObjKeys;
		boolean isUserHasNoRigthToAllDocs = false;

		Iterator<String> it = docObjKeyList.iterator();
		while ( it.hasNext() ) {
			String tmpStr = it.next();
			int dKey = 0;
			try {
				dKey = Integer.parseInt(tmpStr);
			} catch (NumberFormatException e) {
				_cat.warn("~accident~ : dKey is not int:" + tmpStr);
				dKey = 0;
			}
			Doc doc = docIF.getDoc(company,dKey);
			if ( doc == null ) {
				_cat.warn("invalid dkey " + dKey);
				continue;
			}


			if ( user.getUserKey() != doc.getCreatedBy() ) {
				isUserHasNoRigthToAllDocs = true;
			}

			if ( doc.isSubdoc() )
				throw new InvalidParameterServerException("cannot move subdoc " + doc.getDocObjKey() );
			docList.add(doc);

			// a doc of type 5 lists the keys of its subdocs (type 6) in its app short data
			if ( doc.getDocType() == 5 ) {				
				// For example, app short data "12, 15" adds documents 12 and 15, but only those
				// that exist and are of type 6. Bad tokens become key 0.
				String strSubDoc = doc.getAppShortData().trim();
				if ( strSubDoc.length() > 0) {
					List<String> keysForSubdoc = CtuUtil.makeTokens( strSubDoc, ", " );
					for ( int i = 0; i < keysForSubdoc.size();  i++) {
						String subdocKey = keysForSubdoc.get(i);
						int nSubdocKey = 0;
						try {
							nSubdocKey = Integer.parseInt(subdocKey);
						} catch (NumberFormatException e) {
							nSubdocKey = 0;
						}
						Doc subdoc = docIF.getDoc(company,nSubdocKey);
						if ( subdoc != null && subdoc.getDocType() == 6)
							docList.add(subdoc);
					}
				}
			}
		}
		return isUserHasNoRigthToAllDocs;
	}

	private List<Doc> getCurrentFolders( WebContext cont, ProjectPath pp ) throws ServerException {
		int parentObjKey = pp.getObjKey();
		FormSetting<FormBean> fs = new FormSetting<>(cont.getRequest());
		
		// With a UDA set active, folders are read under the UDA task unless the request names a
		// different positive objKey. A missing (-1) or 0 objKey uses the task's key.
		int nCurrentUdaSet = pp.getCurrentUdaSet();
		if ( nCurrentUdaSet != 0 ) {
			Task t = pp.getUDA234Task();
			if ( t != null ) {
				int parentFsObjKey = fs.getInt("objKey",-1);
				if(parentFsObjKey<=0||parentFsObjKey == t.getTaskObjKey())
					parentObjKey = t.getTaskObjKey();
			}
		}

		List<Doc> listResult = docIF.getDocFolders( TMWMUtil.getCompany(cont), parentObjKey, 0 );
		if ( !pp.canManage() )
			listResult = docIF.filterDocsWithAccessList( pp.getProjObjKey(), TMWMUtil.getUser(cont), listResult );
		return listResult;
	}

    /**
     * A null doc means a new document is being added. The template gets either the running
     * process, when the document has a state instance, or the processes it may start.
     */
    private void dealWithProcessStateFlowOfOneDoc( WebContext cont, String processUrl, Doc doc ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);
        boolean isDocBase = isDocBase( cont );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true,isDocBase);
        FormSetting fs = new FormSetting(cont.getRequest());
        Project project = pp.getProject();
        ProjectBase projBase = project.getProjBase();
        int companyKey = company.getCompanyKey();

        int udaSet = 5;
        boolean isAddNew = doc == null;

        boolean isProcess = false;
        // udaSet ends up 5 in both branches. The document-base view checks the project-wide task
        // flow flag, while other views check it for that UDA set.
        if ( isDocBase ) {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled() ) {
                isProcess = true;
                udaSet = 5;
            }
        } else {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled(udaSet) ) {
                isProcess = true;
            }
        }
        if ( isProcess ) {

            boolean processAlreadyStart = false;
            if ( !isAddNew ) {
                if ( doc.getStateInstanceKey() != 0 ) {
                    processAlreadyStart = true;
                    ProcessInstance processInstance = _taskFlowIF.loadProcessInstance( companyKey, doc.getProcessInstanceKey());
                    List stateTransInstanceList = _taskFlowIF.loadStateTransitionInstances( doc.getProcessInstanceKey(), doc.getStateInstanceKey() );

                    TaskflowBase preVersionProcessState = _taskFlowIF.loadLatestExecutedProcessStateForDocFile( company, doc );
                    cont.put( "preVersionProcessState", preVersionProcessState );
                    cont.put( "processInstance", processInstance );
                    cont.put( "stateInstanceKey", doc.getStateInstanceKey() );
                    cont.put( "stateTransInstanceList", stateTransInstanceList );
                }
            }

            if ( !processAlreadyStart ) {

                List<ProjProcess> projProcessList = project.getProjProcesses( udaSet );
                List<com.fenmetia.tm.data.Process> processList = new ArrayList<com.fenmetia.tm.data.Process>();
                int defaultProcessKey = 0;
                // If several processes are marked default, the last one wins. If none is, the key
                // stays 0.
                for ( ProjProcess projProcess : projProcessList ) {
                    processList.add( _taskFlowIF.loadProcess( company.getCompanyKey(), projProcess.getProcessKey() ) );
                    if ( projProcess.isDefaultProcess() ) {
                        defaultProcessKey = projProcess.getProcessKey();
                    }
                }
                // Precedence: request "process_key" first (-999 if unparsable), then the
                // document's own non-zero process key, then the default.
                int processKey = -999;
                if ( fs.containsKey("process_key") ) {
                    processKey = fs.getInt("process_key", -999);
                } else if ( !isAddNew ) {
                    if ( doc.getProcessKey() != 0 ) {
                        processKey = doc.getProcessKey();
                    } else {
                        processKey = defaultProcessKey;
                    }
                } else {
                    processKey = defaultProcessKey;
                }
                cont.put( "processKey", processKey );
                cont.put( "transitions", _taskFlowIF.loadStateTransitions( company.getCompanyKey(), processKey, 0 ) );
                cont.put( "processList", processList );
            }
            cont.put( "processAlreadyStart", processAlreadyStart );

            cont.put( "processUrl", processUrl );
            if ( doc != null )
                cont.put( "processDoc", doc );
        }
        // With no "updateContent" parameter the basic section is shown. An unknown value sets
        // neither flag.
        if ( fs.containsKey( "updateContent" ) ) {
            if ( fs.getValue( "updateContent" ).equals( "basic" ) ) {
                cont.put( "updateBasic", true );
            } else if ( fs.getValue( "updateContent" ).equals( "process" ) ) {
                cont.put( "updateProcess", true );
            }
        } else {
            cont.put( "updateBasic", true );
        }
    }

    /**
     * A null docList means every document is new. An empty list returns before anything is put
     * into the context, so the template gets no process data.
     */
    private void dealWithProcessStateFlowOfMultiDoc( WebContext cont, String processUrl, List docList ) throws ServerException {
        Company company = TMWMUtil.getCompany(cont);

        boolean isDocBase = isDocBase( cont );
        ProjectPath pp = ProjectPath.getCachedProjectPath(cont,session,true,isDocBase);
        Project project = pp.getProject();
        ProjectBase projBase = project.getProjBase();

        int udaSet = 5;
        boolean isAllAddNew = docList == null;
        HashMap docKeyToTransInstKeyMap = new HashMap();

        boolean isProcess = false;
        if ( isDocBase ) {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled() ) {
                isProcess = true;
                udaSet = 5;
            }
        } else {
            if ( company.hasWorkflowModule() && projBase.isTaskFlowEnabled(udaSet) ) {
                isProcess = true;
            }
        }
        if ( isProcess ) {

            List<ProjProcess> projProcessList = project.getProjProcesses( udaSet );
            List<com.fenmetia.tm.data.Process> processList = new ArrayList<com.fenmetia.tm.data.Process>();
            // Stays -999 when no project process is marked default.
            int defaultProcessKey = -999;
            List allTransitionList = new LinkedList();

            for ( ProjProcess projProcess : projProcessList ) {
                com.fenmetia.tm.data.Process process =  _taskFlowIF.loadProcess( company.getCompanyKey(), projProcess.getProcessKey() );
                processList.add( process );

                // A process whose state 0 cannot be read adds no transitions, and the other
                // processes still load.
                try {
                    allTransitionList.addAll( process.getState(0).getStateTrans() );
                } catch (Exception e) {
                }

                if ( projProcess.isDefaultProcess() ) {
                    defaultProcessKey = projProcess.getProcessKey();
                }
            }

            if ( !isAllAddNew ) {

                if ( docList == null || docList.size() == 0 ) {
                    return;
                }

                Iterator it = docList.iterator();
                while ( it.hasNext() ) {
                    Doc doc = (Doc) it.next();
                    if ( doc.getStateInstanceKey() != 0 ) {
                        List stateTransInstanceList = _taskFlowIF.loadStateTransitionInstances( doc.getProcessInstanceKey(), doc.getStateInstanceKey() );
                        // Keyed by the document's object key as a string, matching the string keys
                        // used elsewhere in the context.
                        docKeyToTransInstKeyMap.put( ""+doc.getDocObjKey(), stateTransInstanceList );
                    }
                }
            }

            cont.put( "processKey", defaultProcessKey );
            cont.put( "transitions", allTransitionList );
            cont.put( "processList", processList );
            cont.put( "docKeyToTransInstKeyMap", docKeyToTransInstKeyMap );
            cont.put( "processUrl", processUrl );
        }
    }


	/**
	 * Tree expansion is kept in two session lists of keys stored as strings. tkey1List holds
	 * expanded nodes. tkey2List holds the focused node, and only its first entry is read back.
	 * Both lists are changed in place and written back to the session at the end.
	 */
	private void computeTreeInfo( WebContext cont, Company company, ProjectPath pp, WorkPackage wp1, WorkPackage wp2, User user, int level, int objKey, FormSetting fs, int nUserPressedDocCategory  ) throws ServerException {

		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		Project project = pp.getProject();
		boolean isDocHolder = fs.containsKey("isDocHolder");
		boolean isDoc = fs.containsKey("isDoc");

		TreeRoot treeRoot = null;
		if ( isDocHolder ) {
			treeRoot = project.getDocHoldingTreeRoot();
		} else {
			treeRoot = project.getTreeRoot();
		}

		boolean isPureDetailNoExpand = false;
		boolean isAllTopicsShow = false;
		boolean isDetailTopicExpand = true;
		boolean isRemoveSubStructure = false;
		if (!isDoc){
			isRemoveSubStructure = true;
		}

		List<String> tkey1List = (List) session.getAttribute(cont,domainID,"tkey1List");
		if (tkey1List == null) {
			tkey1List = new LinkedList();
		}
		List<String> tkey2List = (List) session.getAttribute(cont,domainID,"tkey2List");
		if (tkey2List == null) {
			tkey2List = new LinkedList();
		}

		// wp2 toggles a node. If it is expanded, it is collapsed only when the request is not for
		// a document. If it is focused, focus is dropped and refocusing below is blocked.
		// Otherwise it is expanded.
		if ( wp2 != null ) {
			if (tkey1List.contains(String.valueOf(wp2.getWorkPackageKey()))) {
				if (isRemoveSubStructure) {
					tkey1List.remove(String.valueOf(wp2.getWorkPackageKey()));
				}
			} else if (tkey2List.contains(String.valueOf(wp2.getWorkPackageKey()))) {
				tkey2List.remove(String.valueOf(wp2.getWorkPackageKey()));
				isDetailTopicExpand = false;
			} else {
				tkey1List.add(String.valueOf(wp2.getWorkPackageKey()));
			}
		}

		if ( tkey2List != null && tkey2List.size() > 0) {

			boolean doesPreviousObjHasChidren = false;
			int previousObjKey = Integer.parseInt( tkey2List.get(0) );

			// look the previous object up in the tree first, then among the project's tasks
			WorkPackage previousWorkPackage = null;
			// Any failure finding the node in the tree is ignored, and the project's tasks are
			// tried next.
			try {
				previousWorkPackage = (WorkPackage) treeRoot.getTreeNode(previousObjKey).getValue();
			} catch (Exception e) {
			}

			if (previousWorkPackage == null) {
				previousWorkPackage = project.getTaskByTaskObjKey(previousObjKey);
			}
			// Only these two base types can have children here. Any other type leaves the previous
			// object treated as childless.
			switch (ObjIFImpl.getObjBaseType(previousWorkPackage)) {
				case 2: {
					TopicBase tp = (TopicBase) previousWorkPackage;
					if (tp != null) {
						doesPreviousObjHasChidren = tp.hasTopic() || tp.hasTask();
					}
					break;
				}
				case 3: {
					TaskBase tkb = (TaskBase) previousWorkPackage;
					if (tkb != null) {
						doesPreviousObjHasChidren = tkb.hasTask();
					}
					break;
				}
			}

			// When focus leaves the previous object without moving to a sibling, that object stays
			// expanded if it has children, so the user does not lose their place.
			if ((wp1 == null || previousWorkPackage!=null&&wp1.getWorkPackageParentKey()!=previousWorkPackage.getWorkPackageParentKey())&&doesPreviousObjHasChidren){
				tkey1List.add(String.valueOf(previousObjKey));
			}
		}

		// Focus moves only on an explicit "tkey" request, and not when the same node was just
		// toggled off above.
		if ( fs.containsKey("tkey") && isDetailTopicExpand && wp1 != null )  {
			tkey2List.clear();
			tkey2List.add( String.valueOf(wp1.getWorkPackageKey()) );
		}

		// A node must not be both expanded and focused. Focus wins.
		if (wp1 != null && tkey1List.contains(String.valueOf(wp1.getWorkPackageKey())) && tkey2List.contains(String.valueOf(wp1.getWorkPackageKey())) ) {
			tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
		}

		if ( fs.containsKey("hasSubOnFocus") && wp1 != null ) {
			tkey1List.remove(String.valueOf(wp1.getWorkPackageKey()));
		}

		// Expands every ancestor of the document-holding topic. Keys already in either list are
		// skipped so no key is added twice.
		if ( pp.getDocHoldingTopic() != null && fs.containsKey("directExpand") ) {
			List<TreeNode> parentKeyList = treeRoot.getTreeNodeChain (pp.getDocHoldingTopic().getTopicObjKey());
			for (TreeNode parentTreeNode : parentKeyList ){
				int parentKey = parentTreeNode.getNodeKey();
				if ( !tkey1List.contains(String.valueOf(parentKey)) && !tkey2List.contains(String.valueOf(parentKey)) ) {
					tkey1List.add(String.valueOf(parentKey));
				}
			}
		}

		cont.put("tkey1List", tkey1List);
		cont.put("tkey2List", tkey2List);
		cont.put("objSeqNoMap", project.getWbsCodeMap());
		cont.put("udaSetUnderDocManagement", nUserPressedDocCategory);
		boolean isDocBase = isDocBase( cont );
		// Document-holding nodes appear in the tree for the holder view and for the document-base
		// view.
		boolean isIncludeDocHolding = isDocHolder || isDocBase;
		List treeList = projectIF.getTreeNodeList( company, pp, tkey1List, tkey2List, isPureDetailNoExpand, isAllTopicsShow, "", user, isIncludeDocHolding);
		cacheHierarchyTreeInfo(cont,project,String.valueOf(level), String.valueOf(objKey),tkey1List,tkey2List,treeList, String.valueOf(nUserPressedDocCategory));
	}

	/**
	 * Stores the computed tree state for the next request, then forwards to the cached hierarchy
	 * page. A failed forward is only printed and does not reach the caller.
	 */
	private void cacheHierarchyTreeInfo( WebContext cont, Project ViewProject, String level, String objKey, List tkey1List,List tkey2List,List treeList, String nUserPressedDocCategory ) {
		String domainID = TMWMUtil.getDomain(cont).getDomainID();
		session.setAttribute(cont,domainID,"ViewProject",ViewProject);
		session.setAttribute(cont,domainID,"level",level);
		session.setAttribute(cont,domainID,"SelectedObjKey",objKey);
		session.setAttribute(cont,domainID,"tkey1List",tkey1List);
		session.setAttribute(cont,domainID,"tkey2List",tkey2List);
		session.setAttribute(cont,domainID,"treeList",treeList);
		session.setAttribute(cont,domainID,"udaSetUnderDocManagement", nUserPressedDocCategory);

		try {
			rm.forwardRequest(cont, "p_get_cache_hierarchy_tree_info");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


}
