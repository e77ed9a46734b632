/*
 * Wraps a parsed Woden WSDL 2.0 Description and turns it into ExternalService and
 * ExternalServiceParam objects. The service-level methods read an HTTP endpoint's address or look
 * up an operation by name. getParametersFromWsdl resolves an operation's input and output element
 * names, then walks the raw schema XML under <types>. It recurses through getParamsFromScheme,
 * getComplexType and getReferencedTypeParams to flatten nested complex types into one list of
 * parameters with numeric data types. The typesInProgress list is instance state shared across
 * that recursion, so a type is not expanded again inside its own expansion.
 */
package com.fenmetia.tm.data;

import java.util.ArrayList;
import java.util.List;

import org.apache.woden.XMLElement;
import org.apache.woden.schema.Schema;
import org.apache.woden.wsdl20.Description;
import org.apache.woden.wsdl20.Endpoint;
import org.apache.woden.wsdl20.Interface;
import org.apache.woden.wsdl20.InterfaceMessageReference;
import org.apache.woden.wsdl20.InterfaceOperation;
import org.apache.woden.wsdl20.Service;
import org.apache.woden.wsdl20.enumeration.Direction;
import org.apache.woden.wsdl20.xml.TypesElement;

public class WsdlDescription {
	private Description description;

	// 參數數據類型與相對應的數值設定的字串陣列與值陣列。
	private String[] parameterTypeNames    = {"boolean", "byte", "short", "integer", "int", "long", "float", "double", "string", "date"};
	/**
	 * Parallel to parameterTypeNames by index, and convertReturnTypeNameToValue indexes both
	 * arrays with the names array's length, so the two must stay the same length; "integer" and
	 * "int" both map to 4.
	 */
	private int[]    parameterTypeValues   = {   1     ,   2  ,   3    ,    4      ,  4  ,   5   ,   6   ,    7   ,    8    ,   9   };

	// Type names currently being expanded by getComplexType, so a type that contains itself is not expanded again.
	private List<String> typesInProgress = new ArrayList<String>();

	public WsdlDescription(Description description_arg)
	{
		// Every method reads this through getDescription, so a null argument makes the first call
		// fail.
		this.description = description_arg;
	}
	
	
	/* 從HTTP binding的endpoint取得基本的ExternalService物件(只含api_url)，不需要對應一個操作名稱。
	 * ---------------------------------------------------------------------------------- */
	public ExternalService generateExternalService() 	
	{
		ExternalService result = null;
        String remoteUrlPath = "", opNamespaceUri = "";
        Service[] services = null;
        Endpoint[] endpoints = null;

		// Services are scanned in order; if several contain an HTTP endpoint, the last one scanned
		// sets remoteUrlPath.
		services = description.getServices();
		
        for (Service s : services) {
        	if (s != null) {
            	endpoints = s.getEndpoints();
            	
            	// The break below leaves only this endpoint loop, so later services are still
            	// visited.
            	for (Endpoint e : endpoints) {
            		String bindingType = e.getBinding().getType().toString();
            		
            		// Only endpoints whose binding type is the WSDL 2.0 HTTP binding URI count;
            		// when none match, remoteUrlPath stays "".
            		if (bindingType.equals("http://www.w3.org/ns/wsdl/http")) {
            			remoteUrlPath = processHttpEndpointURI(e);
            			break;
            		}
            	} // endpoint..
			}
		} // service..
        
		// Built even when no HTTP endpoint matched, in which case the URL argument is "";
		// opNamespaceUri is never reassigned, so it is always "" here.
		result = new ExternalService(0, 0, "", "N", "N", remoteUrlPath, opNamespaceUri, "", "", "", "", "", "", 0, "", "N", "Y");  // warning: magic number!!!
		return result;
	}
	
	
	/**
	 * Returns null when no operation's local name equals opName; this match is case-sensitive,
	 * while getMessageElementNameFromOperation ignores case.
	 */
	public final ExternalService createExternalServiceByOpName(String opName)
	{
		ExternalService result = null;
		
		Interface[] interfaces = this.getDescription().getInterfaces();
		InterfaceOperation[] opers = null;
		String tempOpName = "";
		
		for (Interface i : interfaces) {
			if (i != null) {
				opers = i.getAllInterfaceOperations();
				for (InterfaceOperation o : opers) {
					if (o != null) {
						tempOpName = o.getName().getLocalPart();
						if (opName.equals(tempOpName)) {
							result = new ExternalService(0, 0, "", "N", "N", "", "", opName, "", "", "", "", "", 0, "", "N", "Y");
							// Leaves only the operations loop; a matching operation in a later
							// interface replaces result with a new object.
							break;
						}
					}
				} // for..opers
			} // if..i != null
		} // for..interfaces
		
		return result;
	}
	
	
	/**
	 * Input parameters come first, then output ones; if the operation or one direction's element
	 * is not found, that half is skipped, and the list is never null.
	 */
	public final List<ExternalServiceParam> getParametersFromWsdl(String operationName_arg)
	{
		List<ExternalServiceParam> result = new ArrayList<ExternalServiceParam>();
		String inputMessageElementName = "", outputMessageElementName = "";

		// step 1: 從operation取得input與output的message name。
		inputMessageElementName = getMessageElementNameByOperationName(operationName_arg, Direction.IN);
		outputMessageElementName = getMessageElementNameByOperationName(operationName_arg, Direction.OUT);
		
		// step 2: 從types (schema)取得每一個element，再從每一個element取得每一個parameter將其結果回傳。
		List<ExternalServiceParam> inputParams = (inputMessageElementName != null) ? getParamsFromScheme(inputMessageElementName, Direction.IN, true) : null;
		List<ExternalServiceParam> outputParams = (outputMessageElementName != null) ? getParamsFromScheme(outputMessageElementName, Direction.OUT, true) : null;

		if (inputParams != null) {
			result.addAll(inputParams);
		}
		if (outputParams != null) {
			result.addAll(outputParams);
		}

		return result;
	}
	
	
	/**
	 * Interfaces are tried in order and the first one yielding an element name wins; only
	 * operations declared directly on each interface are searched.
	 */
	private String getMessageElementNameByOperationName(String operationName_arg, Direction direction_arg)
	{
		String result = null;		
		
		Interface[] interfaces = this.getDescription().getInterfaces();
		InterfaceOperation[] operations = null;
		
		for (Interface i : interfaces) {
			operations = i.getInterfaceOperations();
			result = getMessageElementNameFromOperations(operationName_arg, operations, direction_arg);
			if (result != null) break;
		}
		
		return result;
	}
	
	
	private String getMessageElementNameFromOperations(String operationName_arg, InterfaceOperation[] operations_arg, Direction direction_arg)
	{
		String result = null;
		
		for (InterfaceOperation operation : operations_arg) {
			result = getMessageElementNameFromOperation(operationName_arg, operation, direction_arg);
			if (result != null) break;
		}
		
		return result;
	}


	/**
	 * Returns the local name of the element declaration on the operation's message reference with
	 * the given direction; the operation name match ignores case. Yields null for a null or
	 * unnamed operation, a name mismatch, or no matching message with a named element.
	 */
	private String getMessageElementNameFromOperation(String operationName_arg, 
	                                                  InterfaceOperation operation_arg, 
	                                                  Direction direction_arg)
	{
		InterfaceMessageReference[] messages = null;
		String result = null;
		
		if (operation_arg != null && operation_arg.getName() != null) {
			if (operationName_arg.equalsIgnoreCase(operation_arg.getName().getLocalPart())) {
				messages = operation_arg.getInterfaceMessageReferences();
				
				for (InterfaceMessageReference m : messages) {
					if (m != null) {
						if (direction_arg.equals(m.getDirection())) {
							if (m.getElementDeclaration() != null && m.getElementDeclaration().getName() != null) {
								result = m.getElementDeclaration().getName().getLocalPart();
							}
						}
					}
					// Stops at the first message reference that produced a name, so one direction
					// yields at most one element.
					if (result != null) {
						break;
					}
				} // end of for loop
			}
		} // end of if operation_arg is not null
		else {
			return null;
		}
		
		return result;
	}
	
	
	/**
	 * 此method是會遞迴呼叫本身的，在每次呼叫時PARAM isFirstTime是用來判斷是不是為每一個step的第一次進入，添加此參數用意是：在遞迴時wsdl處理的層次為<types>下的<scheme>，
	 * 而此scheme下所有的元素，他會將namespace或是類型加在每個元素之後，舉例來說：<element name="register" type="SchemaTemp:register/">...</element>，
	 * 會變為<element name="register" type="register/">，所以只要用name ("register")去找，最後一定會進入到<xs:complexType>的if裡面。
	 * 而我只希望執行<xs:element>中/的if條件一次，所以才會加此參數檢查是否為第一次執行。
	 */
	public List<ExternalServiceParam> getParamsFromScheme(String elementName_arg, Direction direction_arg, boolean isFirstTime_arg)
	{
		List<ExternalServiceParam> result = new ArrayList<ExternalServiceParam>();
		// Works on the raw schema XML, matching top-level children by their "name" attribute
		// rather than by Woden's typed schema model.
		TypesElement typesElem = this.getDescription().toElement().getTypesElement();
		Schema[] schemas = typesElem.getSchemas();
		XMLElement xmlElem = null;
		
		// These flags are not reset between children, so a flag set by one matching child still
		// steers later children with the same name.
		boolean isSimpleObject = false;
		boolean isComplexObject = false;
		boolean isBeanObject = false;
		boolean isReferenceObject = false;
		
		ExternalServiceParam param = null;
		
		
		for (Schema s : schemas) {
			xmlElem = s.getXMLElement();
			for (XMLElement e : xmlElem.getChildElements()) {
				if (e != null) {
					// Both an <element> and a <complexType> can match the same name; the
					// case-insensitive compare treats "Register" and "register" alike.
					if (elementName_arg.equalsIgnoreCase(e.getAttributeValue("name"))) {
						if ("element".equalsIgnoreCase(e.getQName().getLocalPart()) && isFirstTime_arg) {
							String type = e.getAttributeValue("type");
							
							// type有兩種結果，一是只有simple type，一是有namespace再加simpe type。
							if (type != null) {
								// Drops any namespace prefix: "xs:string" becomes "string"; with
								// no colon, indexOf returns -1, so substring(0) keeps the whole
								// value.
								type = type.substring(type.indexOf(":")+1);
							}
							// A missing or empty type attribute is read as an element that carries
							// its own inline complexType.
							if (type != null && !type.isEmpty()) {
								// add param
								if (isPartTypeValid(type)) {
									// 1. type is simple type.
									isSimpleObject = true;
								}
								else {
									// 2. type is a complex object, either be a bean or an array.
									isReferenceObject = true;
									// Reassigning the name makes later children in this loop, and
									// the recursive call below, look for the named type. For
									// example, "tns:register" becomes "register".
									elementName_arg = type;  // use type name to find complex type element.
								}
							}
							else {
								// 3. it's a bean object, because it has inner complex type.
								isBeanObject = true;
							}
						}
						else if ("complexType".equalsIgnoreCase(e.getQName().getLocalPart())) {
							isComplexObject = true;
						}

						// Assigns rather than appends, so a later matching complexType replaces
						// earlier results.
						if (isComplexObject && "complexType".equalsIgnoreCase(e.getQName().getLocalPart())) {
							result = getComplexType(e, direction_arg);
						}
						else if (isBeanObject) {
							// Each inline complexType child replaces result, so only the last
							// one's parameters are kept.
							for (XMLElement ee : e.getChildElements()) {
								if ("complexType".equalsIgnoreCase(ee.getQName().getLocalPart())) {
									result = getComplexType(ee, direction_arg);
								}
							}
						}
						else if (isSimpleObject) {
							String name = e.getAttributeValue("name");
							String type = e.getAttributeValue("type");
							
							// type有兩種結果，一是只有simple type，一是有namespace再加simpe type。
							if (type != null) {
								type = type.substring(type.indexOf(":")+1);
							}
							
							// Types outside the name table fall back to 8, the same value as
							// "string".
							int dataType = convertReturnTypeNameToValue(type);
							
							// add param
							if (Direction.IN.equals(direction_arg)) {
								// set seq_no as 0
								param = createExternalServiceParam(0, name, dataType);
							}
							else {
								// set seq_no as -1
								param = createExternalServiceParam(-1, name, dataType);
							}
							// A single simple element gives one parameter, with sequence number 0
							// for input and -1 for output.
							result.add(param);
						}
						else if (isReferenceObject && isFirstTime_arg) {
							// Recurses with isFirstTime false, so only the complexType branch can
							// fire there; this recursion does not pass through typesInProgress.
							result = getParamsFromScheme(elementName_arg, direction_arg, false);
						}
					} // find the scheme element
				} //end of if element e != null
			} // end of looping childElements
		} // end of looping schemas
		
		return result;
	}
	
	
	/**
	 * True for an exact, case-sensitive match in parameterTypeNames and also for null or empty.
	 * For example, "dateTime" returns false and is then treated as a referenced type.
	 */
	private boolean isPartTypeValid(String paraTypeName_arg)
	{
		boolean result = false;
		
		if (paraTypeName_arg != null && !paraTypeName_arg.isEmpty()) {
			for (String type : parameterTypeNames) {
				if (type.equals(paraTypeName_arg)) {
					result = true;
					break;
				}
			}
		}
		else {
			// 沒有任何data type也是valid。
			result = true;
		}

		return result;
	}
	
	
	/**
	 * Returns an empty list unless e_arg is a complexType. It reads element children directly
	 * under it and one level deeper (such as inside a sequence wrapper); deeper nesting is not
	 * visited.
	 */
	private List<ExternalServiceParam> getComplexType(XMLElement e_arg, Direction direction_arg)
	{
		List<ExternalServiceParam> result = new ArrayList<ExternalServiceParam>();
	    ExternalServiceParam param = null;
		
		String name = null;
		String type = null;
		int dataType = 0;
		int i = 0;
		/*
		 * i是參數的seq_no：輸入參數從0開始遞增，輸出參數從-1開始遞減 (-1, -2, -3...)。
		 */
		if (Direction.OUT.equals(direction_arg)) {
			// Input numbering starts at 0 and counts up, output starts at -1 and counts down.
			i = -1;
		}
		
		if ("complexType".equalsIgnoreCase(e_arg.getQName().getLocalPart())) {
			for (XMLElement ee : e_arg.getChildElements()) {
				if ("element".equalsIgnoreCase(ee.getQName().getLocalPart())) {
					name = ee.getAttributeValue("name");
					type = ee.getAttributeValue("type");
					
					// type有兩種結果，一是只有simple type，一是有namespace再加simpe type。
					if (type != null) {
						type = type.substring(type.indexOf(":") + 1);
					}
					
					// Referenced types are expanded by a separate call that restarts its own
					// numbering and does not advance i. For example, input children a, b (a type
					// with x, y), c give a=0, x=0, y=1, c=1.
					if (isPartTypeValid(type)) {
						dataType = convertReturnTypeNameToValue(type);
						param = createExternalServiceParam(i, name, dataType);
						result.add(param);
						
						// 呼叫increment i是讓ORDER IN原本就是遞增，而OUT是遞減。
						if (Direction.IN.equals(direction_arg)) {
							i++;
						}
						else if (Direction.OUT.equals(direction_arg)) {
							i--;
						}
					}
					else {
						// if direction is "out", the return parameter is complex object, its inner elements should be out parameter too, thus we send the same direction out.
						result.addAll(getReferencedTypeParams(type, direction_arg));
					}
				}
				else {
					// Non-element children, such as sequence or all wrappers, are searched one
					// level for element children.
					for (XMLElement eee : ee.getChildElements()) {
						if ("element".equalsIgnoreCase(eee.getQName().getLocalPart())) {
							name = eee.getAttributeValue("name");
							type = eee.getAttributeValue("type");
							
							// type有兩種結果，一是只有simple type，一是有namespace再加simpe type。
							if (type != null) {
								type = type.substring(type.indexOf(":") + 1);
							}
							
							if (isPartTypeValid(type)) {
								dataType = convertReturnTypeNameToValue(type);
								param = createExternalServiceParam(i, name, dataType);
								result.add(param);
								
								// 呼叫increment i是讓ORDER IN原本就是遞增，而OUT是遞減。
								if (Direction.IN.equals(direction_arg)) {
									i++;
								}
								else if (Direction.OUT.equals(direction_arg)) {
									i--;
								}
							}
							else {
								result.addAll(getReferencedTypeParams(type, direction_arg));
							}
						} // end of if element's name==element
					} // end of for innerElements..
				} // end of if name==element..else..
			} // end of for innerElements..
		} // end of if if complextype
		
		return result;
	}
	
	
	private List<ExternalServiceParam> getReferencedTypeParams(String type_arg, Direction direction_arg)
	{
		// A type already being expanded contributes nothing. For example, a Node type holding a
		// Node child stops at the second Node.
		if (typesInProgress.contains(type_arg)) {
			return new ArrayList<ExternalServiceParam>();
		}
		typesInProgress.add(type_arg);
		try {
			return getParamsFromScheme(type_arg, direction_arg, false);
		}
		finally {
			// Runs even if the lookup throws, so the guard never outlives the call, and a sibling
			// that references the same type later is expanded again.
			typesInProgress.remove(type_arg);
		}
	}
	
	
	private int convertReturnTypeNameToValue(String name_arg)
	{
		// Every array entry is checked without breaking early; the names are unique, so at most
		// one entry matches.
		int result = 8;  // default is String
		
		for (int i=0; i<parameterTypeNames.length; i++) {
			if (parameterTypeNames[i].equals(name_arg)) {
				result = parameterTypeValues[i];
			}
		}
		
		return result;
	}
	
	
	private ExternalServiceParam createExternalServiceParam(int seqNo_arg, String name_arg, int dataType_arg)
	{
		ExternalServiceParam result = null;

		// Only the sequence number, name and data type vary; the other constructor arguments are
		// fixed for every parameter.
		result = new ExternalServiceParam(0, 0, seqNo_arg, name_arg, dataType_arg, "");
		
		return result;
	}
	
	
    /**
     * Strips the ".{NCName}/" suffix from the endpoint's address.
     * 
     * @param e_arg the endpoint to check.
     * @return the address before ".{NCName}/", or an empty string if the address doesn't end that way
     */
    private String processHttpEndpointURI(Endpoint e_arg)
    {
        if (e_arg == null) return "";
        
        String uri = e_arg.getAddress().toString();
        String ncName = e_arg.getName().toString();
        
        // Requires the address to end with "." + endpoint name + "/"; the cut uses the first
        // occurrence of "." + name, so an earlier occurrence in the address shortens it more.
        if (uri.matches(".*\\."+ ncName +"/$")) {
            // uri is something like: http://host.example/path/ServiceAbc.HelloWorld/        , NCName is HelloWorld
            uri = uri.substring(0, uri.indexOf("." + ncName));
        }
        else {
            // generateExternalService still stops at this endpoint on a mismatch, so other HTTP
            // endpoints of the same service are not tried.
            uri = "";
        }
        
        return uri;
    }
	
	
	/**
	 * @return the description
	 */
	public Description getDescription() {
		return description;
	
	}
}
