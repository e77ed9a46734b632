/*
 * Declares a server contract over Company, Project, User and Doc data, working with DrawingList
 * and Transmittal records and DocVersion labels. It produces JasperReports output as JasperPrint
 * objects, report beans or JRXML streams. Implementers also satisfy IFServer, which this interface
 * extends. Failures are signalled by the checked ServerException and ValidationException on the
 * methods that declare them. Several other methods instead receive a ValidationException instance
 * or a FormSetting as arguments.
 */
package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.DocVersion;
import com.fenmetia.tm.data.DrawingList;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.ProjectBase;
import com.fenmetia.tm.data.Transmittal;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.jasperreports.DrawingListBean;
import com.fenmetia.tm.data.jasperreports.TransmittoBean;
import com.fenmetia.tm.data.jasperreports.TransmittoDetailBean;
import com.fenmetia.tm.servlet.asp.DisplayPreferences;
import com.fenmetia.tm.servlet.asp.DrawingListReportInfo;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import net.sf.jasperreports.engine.JasperPrint;

import org.webmacro.Context;
import org.webmacro.servlet.WebContext;

/**
 * Every method here is abstract, so implementations must supply all of them and the IFServer
 * contract as well.
 */
public abstract interface DocReportIF
  extends IFServer
{
  /**
   * Creating takes a name and two int values. Updating takes the same values plus a reportId that
   * selects the record.
   */
  public abstract int createDocReport(Company company, User user, Project project, String name, int firstValue, int secondValue, FormSetting formSetting);
  
  public abstract void updateDocReport(Company company, User user, Project project, int reportId, String name, int firstValue, int secondValue, FormSetting formSetting);
  
  public abstract List<DrawingList> loadDocReports(Company company, Project project);
  
  public abstract int populateDrawingListToFormSetting(Company company, Project project, FormSetting formSetting);
  
  public abstract List<HashMap<String, String>> getDrawingListItems(Company company, Project project, User user, CtuResourceBundle resourceBundle);
  
  /**
   * Returns rows as String-to-String maps, steered by the condition text, an int value and a flag.
   */
  public abstract List<HashMap<String, String>> decompositionConditionUnit(Project project, String condition, int value, boolean flag);
  
  /**
   * Receives a ValidationException as an argument instead of declaring it, so any problems can
   * only be recorded on that object.
   */
  public abstract List<Doc> findDocs(Project project, Company company, FormSetting formSetting, String text, ValidationException validationException, int value);
  
  /**
   * Both receives a ValidationException and declares it thrown, alongside ServerException.
   */
  public abstract List<DrawingListReportInfo> makeDrawingListReportInfo(ProjectPath projectPath, Company company, User user, FormSetting formSetting, ValidationException validationException, DisplayPreferences displayPreferences)
    throws ServerException, ValidationException;
  
  /**
   * The result maps String keys to Doc entries for a single Doc.
   */
  public abstract HashMap<String, Doc> retriveVersionInfoOfDoc(Company company, Project project, Doc doc)
    throws ServerException;
  
  /**
   * Reads a nested map: Integer keys lead to the same String-to-Doc maps that
   * retriveVersionInfoOfDoc returns.
   */
  public abstract List<DocVersion> retriveVersionLabelFromDocs(Company company, Project project, HashMap<Integer, HashMap<String, Doc>> docsMap)
    throws ServerException;
  
  /**
   * Splits one Doc list into a list of Doc lists.
   */
  public abstract List<List<Doc>> separateDocsByVersionDef(Company company, Project project, List<Doc> docs);
  
  public abstract void processVersionHistory(List<DrawingListReportInfo> reportInfos);
  
  public abstract List<Doc> ignoreLossParentsSubdoc(Company company, List<Doc> docs);
  
  public abstract List<Transmittal> loadTransmittals(Company company, int projectId);
  
  /**
   * Has no return value, so any result must come back through the CtuDate, StringBuilder,
   * FormSetting or ValidationException passed in.
   */
  public abstract void findTimeStampDate(String first, String second, CtuDate date, FormSetting formSetting, ValidationException validationException, StringBuilder builder, String third);
  
  public abstract List<Transmittal> loadTransmittalsByExtraWhere(int firstValue, int secondValue, FormSetting formSetting)
    throws ValidationException;
  
  /**
   * Returns void and receives the list itself, with a direction flag and an int sort field.
   */
  public abstract void sortTransmittalList(boolean ascending, int sortField, List<Transmittal> transmittals);
  
  /**
   * Takes a raw Map and an int array, so callers get no type checking on the map's contents.
   */
  public abstract List<DrawingListBean> genDarwingListReportBeanList(Company company, List<Doc> docs, Map map, int[] values);
  
  /**
   * Hands the caller an InputStream, which the caller must close.
   */
  public abstract InputStream exportDataAsJRXMLFilesInputStream(Context context, String text)
    throws ServerException;
  
  /**
   * Returns a single TransmittoBean built from one Transmittal, its Docs, two String maps, a
   * language and a time zone.
   */
  public abstract TransmittoBean turnToTransmittoBeans(FormSetting formSetting, HttpLanguage language, TimeZone timeZone, Transmittal transmittal, List<Doc> docs, HashMap<String, String> firstMap, HashMap<String, String> secondMap);
  
  public abstract TransmittoBean getTestBean();
  
  public abstract List<TransmittoDetailBean> getTransmittalDetailBeans(List<Doc> docs, HashMap<String, String> firstMap, HashMap<String, String> secondMap);
  
  /**
   * Fills a Jasper report from the given TransmittoBean and returns the JasperPrint.
   */
  public abstract JasperPrint makeTransmittoReport(Company company, Project project, TransmittoBean transmittoBean, String text, WebContext webContext, int value)
    throws ServerException;
  
  public abstract String getTransmittoJRXMLPath(Company company, int value, Project project, String text)
    throws ServerException;
  
  public abstract String getTransmittoReportFileName(String text, int firstValue, int secondValue)
    throws ServerException;
  
  public abstract String getDrawingListReportName(int value, String text)
    throws ServerException;
  
  public abstract List<Doc> loadDocsByExtraWhere(Company company, ProjectPath projectPath, FormSetting formSetting, CtuResourceBundle resourceBundle)
    throws ValidationException;
  
  public abstract List<Doc> loadDocListFromTransmittals(List<Transmittal> transmittals, Project project, Company company, HashMap<String, String> firstMap, HashMap<String, String> secondMap, boolean flag);
  
  public abstract int createTransmittal(Company company, User user, Project project, int value, FormSetting firstFormSetting, FormSetting secondFormSetting)
    throws ValidationException;
  
  /**
   * The items list is untyped, and parameters is a String-keyed map of values.
   */
  public abstract List<JasperPrint> makeDrawingListReportJasperPrintList(WebContext webContext, Company company, Project project, List<?> items, int[] values, Map<String, Object> parameters, String text)
    throws ServerException;
  
  public abstract Transmittal getTransmittal(Company company, int firstValue, int secondValue);
  
  /**
   * Identified only by an int id, with no Company or Project argument.
   */
  public abstract void abandonTransmittal(int transmittalId);
  
  public abstract void updateTransmittal(Company company, User user, Project project, int value, FormSetting formSetting, Transmittal transmittal, boolean flag)
    throws ValidationException;
  
  public abstract void prepareForQueryTransmittalDoc(WebContext webContext);
  
  /**
   * The Map argument is raw, and the method declares ServerException.
   */
  public abstract List<Doc> loadDocListFromISOForms(Company company, ProjectBase projectBase, FormSetting formSetting, Map map)
    throws ServerException;
}
