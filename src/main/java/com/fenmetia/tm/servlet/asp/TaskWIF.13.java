package com.fenmetia.tm.servlet.asp;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.SkipTemplateException;
import com.fenmetia.framework.servlet.VirtualSession;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateInstance;
import com.fenmetia.tm.data.TaskBase;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.CompanyIF;
import com.fenmetia.tm.server.ProjectIF;
import com.fenmetia.tm.server.ProjectPath;
import com.fenmetia.tm.server.TaskFlowIF;
import com.fenmetia.tm.server.TaskIF;
import com.fenmetia.tm.server.UdaIF;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fenmetia.tm.servlet.TMWMUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.stream.Collectors;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONObject;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.webmacro.servlet.WebContext;

@Controller
public class TaskWIF {
    private static final Logger _cat = LoggerFactory.getLogger(TaskWIF.class);

	@Autowired
	private VirtualSession session;

	@Autowired
	private CompanyIF companyIF = null;
	@Autowired
	private TaskIF taskIF = null;
	@Autowired
	private ProjectIF projectIF = null;
	@Autowired
	private UdaIF _udaIF=null;
	@Autowired
    private TaskFlowIF taskFlowIF;

	/**
	 * constructs the appropriate field to describe the last component of a WBS
	 * code depending on the type of project file we are importing (task or data
	 * item)
	 * 
	 * @param udaSet the uda set we want to import from
	 */
	protected void getDiAttachmentCategoryField(WebContext cont, int companyKey,int projectKey,int udaSet) throws ServerException{
		String indexField="";
		boolean isDefaultField=false;
		// -2 marks a slot with no unique constraint. The template receives it unchanged for unused
		// slots.
		int uniqNumbers[] ={-2,-2,-2};
		int defaultIndexNumber=-2;
		boolean isIndexFieldUseUda=false;
		boolean isUniq1UseUda=false;
		boolean isUniq2UseUda=false;
		boolean isUniq3UseUda=false;
		boolean isUniqName1=false;
		boolean isUniqName2=false;
		boolean isUniqName3=false;
        //If uda set = 0 then condition should be applied to fetch for task
        //If uda set = 2,3,4,6,7 then condition should applied to fetch for DI        
        StringBuilder extraWhereOfUnique = new StringBuilder();
        // A negative set adds no condition and passes an empty clause to the lookup.
        if(udaSet >=0) {
            extraWhereOfUnique.append( " udaset" ).append(udaSet).append("_unique_constraint ");
        }
        String uniqueStr="";
            uniqueStr = projectIF.loadUniqueConstraint(companyKey ,projectKey ,extraWhereOfUnique.toString());
		// If any uda field is selected as unique constraint
		if(uniqueStr != null &&  !uniqueStr.trim().isEmpty()){
			String[] uniqueArray = new String[3];
			String[] tokens = uniqueStr.split("\\,");
			// At most three comma-separated entries fit here, and a fourth throws
			// ArrayIndexOutOfBoundsException. Fewer entries leave the trailing slots null, and the
			// loop below skips them.
			System.arraycopy( tokens, 0, uniqueArray, 0, tokens.length );
			String numLabel="";
			String[] uniqName = new String[uniqueArray.length] ;
			for(int i=0;i<uniqueArray.length;i++){
			        if(uniqueArray[i]!=null){
			            if(i==0){
			                numLabel ="first";
			            }
			            if(i==1){
			                numLabel ="second";
			            }
			            if(i==2){
			                numLabel ="third";
			            }
			            int num=Integer.parseInt(uniqueArray[i]);
			            // Values of 10000 or more name an SDA field. Its number is the digits
			            // after the first three if that part is 10 or more, otherwise the digits
			            // after the first four. For example, "10012" gives 12 and "10005" gives 5.
			            if(num>=10000){
			            	num=Integer.parseInt(uniqueArray[i].substring(3));
			            	if(num>=10){
			            		uniqueArray[i]=uniqueArray[i].substring(3);
			            	}else{
			            	uniqueArray[i]=uniqueArray[i].substring(4);
			            	}
			            	uniqName[i] = _udaIF.loadSdaDefName(projectKey, udaSet, Integer.parseInt(uniqueArray[i]));
			            	cont.put("UniqNumber"+(i+1),Integer.valueOf(uniqueArray[i]));
			            }else{
				        uniqName[i] = _udaIF.loadUdaDefName(projectKey, udaSet, Integer.parseInt(uniqueArray[i]));
				        if(i==0){
				            isUniq1UseUda=true;
				        }else if(i==1){
				            isUniq2UseUda=true;
				        }else{
				            isUniq3UseUda=true;
				        }
				        cont.put("UniqNumber"+(i+1),Integer.valueOf(uniqueArray[i]));
			            }
			            uniqNumbers[i]=Integer.parseInt(uniqueArray[i]);
				}
			}
			// This is always 3, the array length, however many entries were loaded.
			cont.put("uniqNum",uniqName.length);
			if(uniqName[0]!=null){
			    cont.put("uniqName1",uniqName[0]);
			    isUniqName1=true;
			}
			if(uniqName[1]!=null){
			    cont.put("uniqName2",uniqName[1]);
			    isUniqName2=true;
			}
			if(uniqName[2]!=null){
			    cont.put("uniqName3",uniqName[2]);
			    isUniqName3=true;
			}
		} else {
		    //if no uda field is selected as unique constraint, then take the default constraint
		    String numStr="";
			// Task sets and any unlisted set leave numStr empty, so the column becomes
			// "p._task_key_index".
			switch (udaSet) {
				case 2 : 	//dataitem
						numStr="second";
						break;
				case 3 : 	//dataitem
						numStr="third";
						break;
				case 4 : 	//dataitem
						numStr="fourth";
						break;
				case 6 : 	//dataitem
						numStr="fifth";
						break;
				case 7 : 	//dataitem
						numStr="sixth";
						break;
				default : 	//task
						break;
			}
			StringBuilder extraWhereOfDefault = new StringBuilder();
			extraWhereOfDefault.append("p.").append(numStr).append("_task_key_index");
            	String defaultField = projectIF.loadDefaultIndex(companyKey ,projectKey ,extraWhereOfDefault.toString());
				// The default index must come back as a numeric string; a null or non-numeric
				// result throws here.
				int index=Integer.parseInt(defaultField.trim());
				// The same SDA decoding as for the unique entries applies here: 10000 or more is
				// an SDA, otherwise a UDA number, and -1 falls back to the ID column.
				if(index>=10000){
				    String indexStr=String.valueOf(index);
				    if (Integer.parseInt(indexStr.substring(3)) >=10) {
						indexStr=indexStr.substring(3);
					}else{
						indexStr=indexStr.substring(4);
					}
					indexField = _udaIF.loadSdaDefName(projectKey,udaSet,Integer.parseInt(indexStr.trim()));
					defaultIndexNumber=Integer.parseInt(indexStr.trim());
				}else{
				if(index!=-1){
				    indexField = _udaIF.loadUdaDefName(projectKey,udaSet,index);
				    defaultIndexNumber=Integer.parseInt(defaultField.trim());
				    isIndexFieldUseUda=true;
				}else{
				    indexField = "ID";
				    defaultIndexNumber=-1;
				}
				}
				isDefaultField=true;
		}
	//parameters table in template add to show default field or uniqname.
	    cont.put("indexField", indexField);
	    cont.put("isDefaultField", isDefaultField);
	    cont.put("defaultIndexNumber", defaultIndexNumber);
	    cont.put("uniqNumber1", uniqNumbers[0]);
	    cont.put("uniqNumber2", uniqNumbers[1]);
	    cont.put("uniqNumber3", uniqNumbers[2]);
	    cont.put("isIndexFieldUseUda", isIndexFieldUseUda);
	    cont.put("isUniq1UseUda", isUniq1UseUda);
	    cont.put("isUniq2UseUda", isUniq2UseUda);
	    cont.put("isUniq3UseUda", isUniq3UseUda);
	    cont.put("isUniqName1", isUniqName1);
	    cont.put("isUniqName2", isUniqName2);
	    cont.put("isUniqName3", isUniqName3);

	}

	/**
	 * Keeps only codes present in data whose state instance is rejected or finished. A code drops
	 * out if it is missing from the map, has a state key of 0 or less, or its state lookup throws.
	 */
	private List<String> filterFinishedOrRejectedTaskBase(List<String> changed
	        ,HashMap<String,TaskBase> data){
	    return changed.stream().filter(wbsCode -> {
	        if (data.containsKey(wbsCode)) {
                TaskBase taskBase = data.get(wbsCode);
                if (taskBase.getStateInstanceKey() > 0) {
                    try {
                        StateInstance stateInstance = taskFlowIF
                            .loadStateInstance(taskBase.getCompanyKey(
                                ), taskBase.getStateInstanceKey());
                        if (stateInstance.isRejectedState()|| stateInstance
                            .isFinishedState()) {
                            return true;
                        }
                    } catch (Exception e) {

                    }
                }
            }
            return false;
        }).collect(Collectors.toList());
    }

	/**
	 * Always answers 200 with a JSON body and never renders a template. If reading or comparing
	 * fails, the body is an empty object without "resetTaskFlow".
	 */
	private void checkTaskDataChange(WebContext cont) throws
        SkipTemplateException {
        HttpServletResponse response = cont.getResponse();
        String contentType = "application/json; charset=UTF-8";
        response.setContentType(contentType);
        JSONObject responseContent = new JSONObject();
        response.setStatus(HttpServletResponse.SC_OK);
        Company company = TMWMUtil.getCompany(cont);
        FormSetting queryFs = TMWMUtil.newFormSetting(cont);
        User user = TMWMUtil.getUser(cont);
        CtuResourceBundle rb = user.getResourceBundle();
        int udaSet = queryFs.getInt("udaSet", 0);
        try{
            UploadedFile uploadedFile = TMWMUtil.getUploadedFile(queryFs, companyIF.getTmpDir(company));
            ProjectPath p = ProjectPath.getCachedProjectPath(cont, session, true);
            Project project = p.getProject();
            if (udaSet == 0){
                _cat.info("checking data change for task...");
                HashMap data = taskIF.readExcelTaskData(uploadedFile.getFile(), 1 ,10101010);
                List<String> changedWBS = taskIF.projectTaskDataChanged(data, project, rb);
                //filter to get only finished/rejected task base
                HashMap<String, TaskBase> tasks = new HashMap<>();
                // Tasks are keyed by WBS code, so a repeated code keeps only the last task.
                for(TaskBase taskBase : project.getTasks()){
                    tasks.put(taskBase.getWBSCode() ,taskBase);
                }
                changedWBS = filterFinishedOrRejectedTaskBase(changedWBS ,tasks);
                responseContent.put("resetTaskFlow" ,changedWBS);
            }else if(udaSet == 2
                || udaSet == 3
                || udaSet == 4
                || udaSet == 6
                || udaSet == 7){
                _cat.info("checking data change for dataitem...");
                HashMap data = taskIF.readExcelTaskData(uploadedFile.getFile(), 1 ,1000);
                List<String> changedId = taskIF.projectDataItemChanged(data, project, udaSet);
                //filter to get only finished/rejected task base
                HashMap<String, TaskBase> dataItems = new HashMap<>();
                // Data items are keyed by task id rather than WBS code, matching the ids returned
                // by projectDataItemChanged.
                for (TaskBase dataItem : taskIF.getAllTasksByProject(project, udaSet)){
                    dataItems.put(dataItem.getTaskId() ,dataItem);
                }
                changedId = filterFinishedOrRejectedTaskBase(changedId ,dataItems);
                responseContent.put("resetTaskFlow" ,changedId);
            }else{
                responseContent.put("resetTaskFlow" ,new ArrayList<String>());
            }
        }catch(Exception e){
            _cat.error("fail to check data change" ,e);
        }
            // The body is written even after a failure above, so the caller always gets a JSON
            // reply.
            try{
                response.getOutputStream().println(responseContent.toString());
            }catch(Exception e){
            }finally{
                try {
                    response.getOutputStream().close();
                } catch (IOException e) {}
            }
        // Thrown after the response is written so the framework skips template rendering.
        throw new SkipTemplateException();
    }
}
