/*
 * Discovers plugin folders under a content directory laid out as domain/cmpN/plugins/<key or
 * name>/config.xml and reads each config.xml into a Plugin. It can also merge the plugins'
 * messages into one resource bundle and copy their .wm and .wmm files into the template path named
 * by WebMacro.properties. scanPlugins and scanPluginByReportKey walk the domain folders and pass
 * each one to the per-domain walkers, which call genPlugin once per plugin folder. The deploy
 * methods take those Plugins and rebuild each source folder path from the plugin's domain, company
 * and report key or menu command.
 */
package com.fenmetia.framework.common;

import com.fenmetia.tm.data.Plugin;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.apache.commons.io.IOUtils;
import org.apache.xerces.parsers.DOMParser;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class PluginUtil {

	private static Logger _cat=LoggerFactory.getLogger(PluginUtil.class);
	
	/**
	 * Builds a Plugin from one config.xml; domainID and companyID come from the folder path, not
	 * from the file. Any failure while opening or parsing the file, including a Request or Message
	 * without its attribute or text, is logged as a warning and leaves the result null, so callers
	 * must skip null.
	 */
	private static Plugin genPlugin(String configXmlPath,String domainID,String companyID,String reportKey){		
		String parentMenu="",menuCmd="",menuRoleID="",jarFile="",mainClass="";		
		String cmd="",msg="",key="",method="";
		Map<String,String> requests=new HashMap<String,String>();
		Map<String,String> messages=new HashMap<String,String>();
		Document doc=null;
	    FileInputStream fis=null;
	    BufferedInputStream bis=null;	    
	    InputSource is=null;
	    Plugin plugin=null;
	    try{
	    	fis=new FileInputStream(configXmlPath);
	    	bis=new BufferedInputStream(fis);
	    	is=new InputSource(bis);
	    	DOMParser parser=new DOMParser();
	    	// do not resolve external entities or DTDs
	    	parser.setFeature("http://xml.org/sax/features/external-general-entities", false);
	    	parser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	    	parser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
	    	parser.parse(is);
	    	doc=parser.getDocument();
	    	Element docRoot=doc.getDocumentElement();
	    	if(docRoot!=null){
	    		menuCmd=getElementValue(docRoot,"MenuCmd");
	    		parentMenu=getElementValue(docRoot,"ParentMenu");
	    		menuRoleID=getElementValue(docRoot,"MenuRoleID");
	    		jarFile=getElementValue(docRoot,"JarFile");
	    		mainClass=getElementValue(docRoot,"MainClass");

	    		// getElementsByTagName searches the whole tree, so Request elements at any depth
	    		// count. Each maps its first child's text to its method attribute, and for
	    		// repeated command text the later element wins.
	    		NodeList _requests=docRoot.getElementsByTagName("Request");
	    		for(int i=0;i<_requests.getLength();i++){
	    			Node _req=_requests.item(i);
	    			NamedNodeMap _attrMap = _req.getAttributes();
	    			Node _attr=_attrMap.getNamedItem("method");
	    			cmd=_req.getFirstChild().getNodeValue();
	    			method=_attr.getNodeValue();
	    			requests.put(cmd, method);
	    		}
	    		// Message elements are keyed by their key attribute with their text as the value;
	    		// a repeated key keeps the last one.
	    		NodeList _messages=docRoot.getElementsByTagName("Message");
	    		for(int i=0;i<_messages.getLength();i++){
	    			Node _mes=_messages.item(i);
	    			NamedNodeMap _attrMap=_mes.getAttributes();
	    			Node _attr=_attrMap.getNamedItem("key");
	    			msg=_mes.getFirstChild().getNodeValue();
	    			key=_attr.getNodeValue();
	    			messages.put(key, msg);
	    		}
	    		// The plugin folder name picks the constructor: a folder named 42 gives report key
	    		// 42, while a name with any non-digit, such as sales, uses the form without a
	    		// report key.
	    		if(reportKey.matches("[0-9]*"))
	    			plugin=new Plugin(Integer.valueOf(reportKey).intValue(),parentMenu,menuCmd,menuRoleID,domainID,companyID,jarFile,mainClass,requests,messages);
	    		else
	    			plugin=new Plugin(parentMenu,menuCmd,menuRoleID,domainID,companyID,jarFile,mainClass,requests,messages);
	    	}
	    }catch(Exception e){
	    	_cat.warn("genPlugin failed:"+e);
	    }finally{
	    	IOUtils.closeQuietly(bis);
	    	IOUtils.closeQuietly(fis);
	    }
	    return plugin;
	}
	
	/**
	 * Returns the text of the last text child of the last element named elementName anywhere under
	 * docRoot, or an empty string when there is none; for two MenuCmd elements holding a and b the
	 * result is b.
	 */
	private static String getElementValue(Element docRoot,String elementName){
		String elementValue="";
		NodeList level0Elements=docRoot.getElementsByTagName(elementName);
		for(int i=0;i<level0Elements.getLength();i++){
			Node level0Element=level0Elements.item(i);						
			if(level0Element.hasChildNodes()){
				NodeList level1Elements=level0Element.getChildNodes();
				for(int j=0;j<level1Elements.getLength();j++){
					Node level1Element=level1Elements.item(j);
					if(level1Element.getNodeType()==Node.TEXT_NODE)
						elementValue=level1Element.getNodeValue();
				}
			}
		}
		return elementValue;
	}
	
	public static List<Plugin> scanPlugins(String contentDirPath){
		List<String> excludes=Arrays.asList("common","help","plugins");		
		List<Plugin> allPlugins=new ArrayList<Plugin>();
		File contentDir=new File(contentDirPath);
		// A missing path or a plain file yields an empty list rather than an error.
		if(!contentDir.exists()||contentDir.isFile())
			return allPlugins;
		File[] domainFolders=contentDir.listFiles();
		for(int i=0;i<domainFolders.length;i++){
			if(domainFolders[i].isDirectory()&&!excludes.contains(domainFolders[i].getName())){				
				// The folder name becomes the domain ID, and found plugins are appended to
				// allPlugins in listing order.
				computePluginsByDomainID(contentDirPath,domainFolders[i].getName(),allPlugins);
			}	
		}		
		return allPlugins;
	}
	
	/**
	 * Searches each domain folder, except the excluded names, for a plugin folder named after
	 * reportKey and returns the first non-null Plugin, or null.
	 */
	public static Plugin scanPluginByReportKey(String contentDirPath,int reportKey){
		List<String> excludes=Arrays.asList("common","help","plugins");
		Plugin plugin=null;
		File contentDir=new File(contentDirPath);
		if(!contentDir.exists()||contentDir.isFile())
			return plugin;
		File[] domainFolders=contentDir.listFiles();
		for(int i=0;i<domainFolders.length;i++){
			if(domainFolders[i].isDirectory()&&!excludes.contains(domainFolders[i].getName())){				
				plugin=computePluginByDomainIDAndReportKey(contentDirPath,domainFolders[i].getName(),reportKey);
				if(plugin!=null)
					break;
			}
		}
		return plugin;
	}
	
	/**
	 * Merges every scanned plugin's messages into one map; when two plugins share a key, the one
	 * later in scan order overwrites the earlier.
	 */
	public static CtuPluginResourceBundle computePluginResourceBundle(String contentDirPath){
		List<Plugin> plugins=scanPlugins(contentDirPath);		
		Plugin plugin=null;
		Map<String,String> msgs=new HashMap<String,String>();
		for(int i=0;i<plugins.size();i++){
			plugin=plugins.get(i);
			_cat.debug("plug: "+plugin.getMenuCmd()+" messages: "+plugin.getMessages().toString());
			msgs.putAll(plugin.getMessages());
		}
		_cat.debug("how many plugins messages ? "+msgs.size());
		CtuPluginResourceBundle pBundle=new CtuPluginResourceBundle(msgs);
		return pBundle;
	}
	
	/**
	 * Adds a Plugin for each plugin folder under contentDirPath/domainID/cmpN/plugins, using the
	 * company folder name as the company ID.
	 */
	private static void computePluginsByDomainID(String contentDirPath,String domainID,List<Plugin> allPlugins){
		String configFilePath="";
		Plugin plugin=null;
		File domainDir=new File(contentDirPath+"/"+domainID);
		if(!domainDir.exists()||domainDir.isFile())
			return;
		File compFolder=null;
		File[] compFolders=domainDir.listFiles();
		for(int i=0;i<compFolders.length;i++){			
			// matches needs the whole name to fit: cmp and cmp7 pass, while cmpA and xcmp7 do not.
			if(compFolders[i].isDirectory()&&compFolders[i].getName().matches("^cmp[0-9]*")){				
				compFolder=new File(contentDirPath+"/"+domainID+"/"+compFolders[i].getName()+"/plugins");
				File[] pluginFolders=compFolder.listFiles();
				// listFiles gives null when the plugins folder is missing or is not a directory,
				// so that company is skipped.
				if(pluginFolders==null)
					continue;
				for(int j=0;j<pluginFolders.length;j++){
					if(pluginFolders[j].isDirectory()){
						configFilePath=pluginFolders[j].getAbsolutePath()+"/config.xml";
						plugin=genPlugin(configFilePath,domainID,compFolders[i].getName(),pluginFolders[j].getName());
						if(plugin!=null)
							allPlugins.add(plugin);
					}
				}
			}
		}
	}
	
	/**
	 * Walks the same folders as computePluginsByDomainID but reads only the plugin folders named
	 * with the decimal text of reportKey, so 42 matches a folder named 42 but not one named 042.
	 * The loop does not stop on a match, so when several company folders hold the key, the last
	 * one read decides the result, even if that result is null.
	 */
	public static Plugin computePluginByDomainIDAndReportKey(String contentDirPath,String domainID,int reportKey){
		String configFilePath="";
		Plugin plugin=null;
		File domainDir=new File(contentDirPath+"/"+domainID);
		if(!domainDir.exists()||domainDir.isFile())
			return plugin;
		File compFolder=null;
		File[] compFolders=domainDir.listFiles();
		for(int i=0;i<compFolders.length;i++){			
			if(compFolders[i].isDirectory()&&compFolders[i].getName().matches("^cmp[0-9]*")){				
				compFolder=new File(contentDirPath+"/"+domainID+"/"+compFolders[i].getName()+"/plugins");
				File[] pluginFolders=compFolder.listFiles();
				if(pluginFolders==null)
					continue;
				for(int j=0;j<pluginFolders.length;j++){
					if(pluginFolders[j].isDirectory()&&pluginFolders[j].getName().equals(String.valueOf(reportKey))){
						configFilePath=pluginFolders[j].getAbsolutePath()+"/config.xml";
						plugin=genPlugin(configFilePath,domainID,compFolders[i].getName(),pluginFolders[j].getName());
					}
				}
			}
		}
		return plugin;
	}
	
	/**
	 * Copies every .wm and .wmm file from each plugin's source folder into
	 * TemplatePath/plugins/<companyID>, replacing any file of the same name; the template path is
	 * read once for the whole list.
	 */
	public static void deployWMTemplates(String contentDirPath,List<Plugin> allPlugins){		
		Plugin plugin=null;
		File templateFolder=null;
		String pluginDirPath="";
		File pluginDir=null;
		String linedata=null;
		File[] templates=null;
		File from=null,to=null;
		
		String templatePath=getTemplatePath();
		for(int i=0;i<allPlugins.size();i++){			
			plugin=allPlugins.get(i);			
			templateFolder = new File(templatePath+"/plugins/"+plugin.getCompanyID());
			if(!templateFolder.exists()){
				// If a target folder cannot be created, the method returns and the remaining
				// plugins are not deployed.
				if(!templateFolder.mkdirs()){
					return;
				}
			}					
			// A report key of -1 means the folder is found by menu command instead; key 42 in
			// domain d and company cmp1 gives contentDirPath/d/cmp1/plugins/42.
			if(plugin.getReportKey()!=-1){
				pluginDirPath=contentDirPath+"/"+plugin.getDomainID()+"/"+plugin.getCompanyID()+"/plugins/"+plugin.getReportKey();
			}else{
				pluginDirPath=contentDirPath+"/"+plugin.getDomainID()+"/"+plugin.getCompanyID()+"/plugins/"+plugin.getMenuCmd();
			}
			pluginDir=new File(pluginDirPath);
			if(!pluginDir.exists())
				continue;
			templates=pluginDir.listFiles(new FilenameFilter(){
				public boolean accept(File dir, String name){
					// Only names ending in .wm or .wmm are accepted, so foo.wm.bak is not.
					return name.matches(".*\\.wm$")||name.matches(".*\\.wmm$");
				}
			});			
			for(int j=0;j<templates.length;j++){								
				to=new File(templateFolder.getAbsolutePath()+"/"+templates[j].getName());
				from=templates[j];
				FileWriter fw=null;
				BufferedWriter bw=null;
				FileReader fr=null;
				BufferedReader br=null;
				try {
					fr=new FileReader(from);
					br=new BufferedReader(fr);
					fw = new FileWriter(to);
					bw = new BufferedWriter(fw);
					// Copies line by line in the default charset, so line endings become the
					// platform separator and the copy always ends with one.
					while ((linedata = br.readLine()) != null) {
						bw.write(linedata);
						bw.newLine();
					}
					bw.close();
					fw.close();
					br.close();
					fr.close();
				} catch (IOException e) {				
					_cat.warn("deployWMTemplates failed ! "+e);
				} finally {
					IOUtils.closeQuietly(bw);
					IOUtils.closeQuietly(fw);
					IOUtils.closeQuietly(br);
					IOUtils.closeQuietly(fr);
				}								
			}
		}
	}
	
	/**
	 * Single-plugin form of the list deploy, with the same paths and copy rules; it returns when
	 * the source folder is missing.
	 */
	public static void deployWMTemplates(String contentDirPath,Plugin plugin){		
		File templateFolder=null;
		String pluginDirPath="";
		File pluginDir=null;
		String linedata=null;
		File[] templates=null;
		File from=null,to=null;
		
		String templatePath=getTemplatePath();		
		templateFolder = new File(templatePath+"/plugins/"+plugin.getCompanyID());
		if(!templateFolder.exists()){
			if(!templateFolder.mkdirs()){
				return;
			}
		}					
		if(plugin.getReportKey()!=-1){
			pluginDirPath=contentDirPath+"/"+plugin.getDomainID()+"/"+plugin.getCompanyID()+"/plugins/"+plugin.getReportKey();
		}else{
			pluginDirPath=contentDirPath+"/"+plugin.getDomainID()+"/"+plugin.getCompanyID()+"/plugins/"+plugin.getMenuCmd();
		}
		pluginDir=new File(pluginDirPath);
		if(!pluginDir.exists())
			return;
		templates=pluginDir.listFiles(new FilenameFilter(){
			public boolean accept(File dir, String name){
				return name.matches(".*\\.wm$")||name.matches(".*\\.wmm$");
			}
		});			
		for(int j=0;j<templates.length;j++){								
			to=new File(templateFolder.getAbsolutePath()+"/"+templates[j].getName());
			from=templates[j];
			FileWriter fw=null;
			BufferedWriter bw=null;
			FileReader fr=null;
			BufferedReader br=null;
			try {
				fr=new FileReader(from);
				br=new BufferedReader(fr);
				fw = new FileWriter(to);
				bw = new BufferedWriter(fw);
				while ((linedata = br.readLine()) != null) {
					bw.write(linedata);
					bw.newLine();
				}
				bw.close();
				fw.close();
				br.close();
				fr.close();
			} catch (IOException e) {				
				_cat.warn("deployWMTemplates failed ! "+e);
			} finally {
				IOUtils.closeQuietly(bw);
				IOUtils.closeQuietly(fw);
				IOUtils.closeQuietly(br);
				IOUtils.closeQuietly(fr);
			}								
		}
	}
	
	/**
	 * Loads WebMacro.properties from the classpath on each call and returns its TemplatePath
	 * value, or null when the file or the key is missing.
	 */
	private static String getTemplatePath(){
		Properties _prop=new Properties();
		String fileName="WebMacro.properties";
		InputStream in=null;
		try{
			in=PluginUtil.class.getClassLoader().getResourceAsStream(fileName);
			_prop.load(in);
			_cat.debug("loaded webmacro resource file successfully ");
		}catch(Exception e){
			_cat.warn("Error loading webmacro resource file "+fileName,e);
		} finally {
			IOUtils.closeQuietly(in);
		}
		// A missing resource gives a null stream, which Properties.load rejects; that error is
		// logged above, and this adds a plainer warning.
		if(in==null)
			_cat.warn("Cannot find webmacro resource file "+fileName);
		return _prop.getProperty("TemplatePath");
	}

}
