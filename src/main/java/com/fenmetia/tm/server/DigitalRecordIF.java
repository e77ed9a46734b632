package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.DocDelivery;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.server.digitalRecord.DigitalRecord;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordObserver;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordOrganization;
import com.fenmetia.tm.server.digitalRecord.DigitalRecordProcess;

import java.io.File;
import java.math.BigDecimal;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;

/**
 * Service contract for exchanging documents with the digital record server. Most request-driven
 * operations take the caller's ValidationException as an argument instead of declaring it, so the
 * caller creates that object and keeps ownership of it across the call.
 */
public interface DigitalRecordIF {

    /**
     * The return type is the concrete HashMap, so an implementation cannot return any other Map
     * type without changing every caller.
     */
    HashMap<String, DigitalRecordOrganization> getCachedActiveOrg(int companyKey, int kind);

    File createDIByOutboundDocDelivery(Company company, User user, FormSetting<?> form, ValidationException ve, final String language);

    /**
     * Sending, starting reception, receiving and withdrawing declare JMSException. The reset and
     * reject calls below do not, so only these four need a JMS failure path at the call site.
     */
    void sendDocument(Company newCompany, User user, FormSetting<?> formSetting, ValidationException ve) throws JMSException;

    /**
     * Takes only an observer, unlike receiveDocument, which works from a company, user and form.
     */
    void startReceiveDocument(final DigitalRecordObserver observer) throws JMSException;

    void receiveDocument(Company company, User user, FormSetting<?> formSetting, ValidationException ve) throws JMSException;

    void withdrawDocument(Company newCompany, User user, FormSetting<?> formSetting, ValidationException ve) throws JMSException;

    /**
     * Takes no arguments; backgroundRequest below is the form that needs an observer.
     */
    void startBackgroundRequest();

    void backgroundRequest(final DigitalRecordObserver observer);

    /**
     * Unlike the send, receive and withdraw calls, this and rejectReceiveDoc declare no checked
     * exception.
     */
    void resetReceiveDoc(Company newCompany, User user, FormSetting<?> formSetting, ValidationException ve);

    void rejectReceiveDoc(Company newCompany, User user, FormSetting<?> formSetting, ValidationException ve);

    /**
     * 
     * @param forceToUpdate
     *            If forceToUpdate is true, the active organization will be updated from digital record server if any, ignoring the active timestamp.
     */
    List<DigitalRecordOrganization> refreshActiveOrg(Company newCompany, boolean forceToUpdate, ValidationException ve) throws Exception;
    
    HashMap<String, DigitalRecordOrganization> getAllDigitalOrgHashMap(Company company, boolean isForce);

    void updateSentProcesses(final DigitalRecordObserver observer, boolean isForce);

    void updateSendOutDigitalRecords(final DigitalRecordObserver observer);

    void logOutCACard(Company newCompany, User user, ValidationException ve);

    void checkToBeReceived(Company company, User user, FormSetting<?> formSetting, ValidationException ve);

    /**
     * <p>
     * get doc_delivery_state by state_key
     * </p>
     *
     * @param docDeliveryState
     *            doc_delivery_state
     * @return
     */
    String getDocDeliveryState(final String docDeliveryState);
    /**
     * <p>
     * get doc_delivery_state name
     * </p>
     *
     * @param docDeliveryState
     *            doc_delivery_state
     * @param rs
     *            CtuResourceBundle
     * @return
     */
    String getDocDeliveryStateName(final String docDeliveryState, CtuResourceBundle rs);

    void checkSentDocDeliveryStatus(Company company, User user, FormSetting<?> formSetting, ValidationException ve);

    /**
     * Works from an already built list of DigitalRecordProcess rather than a form, so there is no
     * ValidationException argument here.
     */
    void updateSentDocDeliveryStatus(Company company, User user, List<DigitalRecordProcess> digitalDelRecordProcessList);

    /**
     * <p>
     * filter out CC names defined by issued id.
     * </p>
     *
     * @param company
     *            Company
     * @param docDelivery
     *            DocDelivery
     * @return List<String>
     */
    List<String> filterManualIssuedCCNames(Company company, DocDelivery docDelivery);

    /**
     * <p>
     * filter out CC names defined by issued id.
     * </p>
     *
     * @param company
     *            Company
     * @param docDelivery
     *            DocDelivery
     * @return List<String>
     */
    List<String> filterAddressIssuedCCNames(Company company, DocDelivery docDelivery);

    /**
     * <p>
     * filter out TO names defined by issued id.
     * </p>
     *
     * @param company
     *            Company
     * @param docDelivery
     *            DocDelivery
     * @return List<String>
     */
    List<String> filterManualIssuedToNames(Company company, DocDelivery docDelivery);

    /**
     * <p>
     * filter out TO names defined by issued id.
     * </p>
     *
     * @param company
     *            Company
     * @param docDelivery
     *            DocDelivery
     * @return List<String>
     */
    List<String> filterAddressIssuedToNames(Company company, DocDelivery docDelivery);

    /**
     * <p>
     * the function to inject the doc delivery fields from service.
     * </p>
     *
     * @param company
     *            Company
     * @param docDelivery
     *            DocDelivery
     */
    void injectDocDeliveryIssuedToNames(Company company, DocDelivery docDelivery);

    /**
     * This and the next method take the same company and name. One returns only a boolean and the
     * other returns a String, so pick the boolean form when presence is all that matters.
     */
    boolean isReceptorNameInDigitalRecordOrganization(Company company, String oName);
    
    String getReceptorNameInDigitalRecordOrganization(Company newCompany, String oName);

    void addDigitalRecordProcessId(DigitalRecord digitalRecord, String resultId, final String processId);

    /**
     * <p>
     * count the digital documents to be received and return data containing the count and digitalid pair.
     * </p>
     *
     * @return
     */
    Map<String, BigDecimal> countDigitalDocDeliveriesToBeReceived(int companyKey);

    /**
     * <p>
     * get the digital documents to be received
     * </p>
     *
     * @return
     */
    List<DocDelivery> getDigitalDocDeliveriesToBeReceived(int companyKey, String state);

    /**
     * <p>
     * This is to save digital doc delivery
     * </p>
     *
     * @param observer
     *            the observer
     * @param digitalUicId
     *            the digitalUicId
     * @param title
     *            the title
     * @param role
     *            the role
     * @param deliveryOrgName
     *            the deliveryOrgName
     * @param deliveryUserName
     *            the deliveryUserName
     * @param state
     *            the state
     * 
     */
    void saveDigitalDocDeliveryToBeReceived(final DigitalRecordObserver observer, final String digitalUicId, final String title, final String role, final String deliveryOrgName, final String deliveryUserName, final String state);

    /**
     * <p>
     * update digital entity
     * </p>
     *
     * @param observer
     *            the observer
     * @param digitalDocDelivery
     *            DocDelivery object
     * @param files
     *            the temp attachment file list
     * 
     */
    void updateDigitalDocDelivery(final DigitalRecordObserver observer, final DocDelivery digitalDocDelivery, Map<String, Path> files );

    
}
