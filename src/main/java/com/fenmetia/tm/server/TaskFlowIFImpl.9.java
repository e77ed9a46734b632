package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetry;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Doc;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.ProcessInstance;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.StateTransitionCondInstance;
import com.fenmetia.tm.data.User;
import java.util.Calendar;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Task(issue/doc.lib) 에 대한 Process 진행 단계 Service
 */
@Service
public class TaskFlowIFImpl implements TaskFlowIF {
	private Logger logger = LoggerFactory.getLogger(getClass());
	
	
	/**
	 * Evaluates one transition condition of type V, D or O against the issue's values; any missing
	 * operand, unknown type or unknown symbol gives false.
	 */
	private boolean handleIssueProcessStateTransitionCond(int cKey, int projectObjectKey, int formSettingKey, StateTransitionCondInstance condI, Issue issue) {
		boolean calcResult = false;
		
		// A first key of -1 means the condition has no operand, so it never passes.
		if (condI.getArg1Key() == -1) return calcResult;
		String type = condI.getType();		// V : value, D : date,  O : option
		if(type.equals("V")){
			logger.info("VALUE type");
			
			// 키 가져오기
			int arg1Key	= condI.getArg1Key();
			int arg2Key	= condI.getArg2Key();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// custom field value 이름
			try {
				arg1Value = issue.getUdaValue(arg1Key);
			} catch (ArrayIndexOutOfBoundsException e){
				arg1Value = "";
			}
			try {
				arg2Value = issue.getUdaValue(arg2Key);
			} catch (ArrayIndexOutOfBoundsException e){
				arg2Value = "";
			}

			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			// Both symbols must be integer strings; anything else throws NumberFormatException out
			// of this method.
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// check enable arg2 but null
			if( mathSymbol1 != -1 && (arg2Value.isEmpty())) {
				// A first symbol other than -1 means arg2 takes part, so an empty arg2 fails the
				// condition.
				logger.debug("Enable arg2 but null");
				return calcResult;
			}
			
			// check arg1 null
			if(arg1Value.isEmpty()){
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// 구하기, 수식있으면. 
			Double arg1	= arg1Value.isEmpty() ? 0.0 	: Double.parseDouble(arg1Value);
			// Non-numeric values throw NumberFormatException; arg2 can only be empty here when the
			// first symbol is -1, and then it is not used.
			Double arg2 = arg2Value.isEmpty() ? 0.0 	: Double.parseDouble(arg2Value);
			
			// An empty arg3 compares against 0.
			Double arg3toDouble	= arg3.isEmpty() ? 0.0 	: Double.parseDouble(arg3);
			
			Double calcArg1N2	= 0.0;
			String ms2			= "";
			
			// Any first symbol other than 9 or 10 uses arg1 alone.
			if(mathSymbol1 == 9) {	//	 +
				calcArg1N2 	= arg1 + arg2;
			}else if(mathSymbol1 == 10) {	//	 -
				calcArg1N2 	= arg1 - arg2;
			}else {				// disable MS1 (+-)
				calcArg1N2 	= arg1;
			}
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				// Double.compare orders NaN above every number and -0.0 below 0.0, so these cases
				// do not behave exactly like the primitive operators.
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) == 0;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) > 0;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) < 0;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) >= 0;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) <= 0;
				break;
			case 5:	// 다른
				ms2 			= "<>";
				// Double.equals agrees with Double.compare on NaN and signed zero, so "<>" is the
				// exact negation of the "=" case.
				calcResult		= !calcArg1N2.equals(arg3toDouble);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3toDouble : " + arg3toDouble);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 9 ? "+": mathSymbol1 == 10 ? "-" : "mathSymbol1 disable") + " " + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);	
		}else if(type.equals("D")){
			logger.info("DATE type");
			
			// 지금 시간 구하기
			Calendar nowDateCalendar = Calendar.getInstance();

			CtuDate ctuNowDate 	= new CtuDate(nowDateCalendar.getTime());
			// Converting to a yyyyMMdd number and back drops the time of day, so "now" compares as
			// a whole date.
			int yyyyMMddNow 	= Integer.parseInt(ctuNowDate.toYYYYMMDD());
			CtuDate dateNow		= new CtuDate(yyyyMMddNow);
			
			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			int arg2Key	= condI.getArg2Key();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// The fixed keys pick built-in dates of the issue; any other key reads a custom field
			// value.
			switch (arg1Key) {
			// 요청 상신 일자
			case 101:
				ProcessInstance pI = loadProcessInstance(cKey, issue.getProcessInstanceKey());
				// Without a process instance, today's date stands in as the submit date.
				String processSubmitDate = pI == null ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg1Value = processSubmitDate;
				break;
			// 요청 작성 일자
			case 200:	
				arg1Value = issue.getCreatedAtDate().toYYYYMMDD();
				break;
			// 시작 예정 일자
			case 201:
				arg1Value = issue.getPlanStartDate().toYYYYMMDD();
				break;
			// 종료 예정 일자
			case 203:
				// A missing planned or actual finish date leaves the value empty, which makes the
				// condition false below.
				try {
					arg1Value = issue.getPlanFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg1Value = "";
				}
				break;
			// 실제 종료 일자
			case 204:
				try {
					arg1Value = issue.getActualFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg1Value = "";
				}
				break;
			default :
				// 첫번째 비교값 구하기 custom field
				try {
					arg1Value = issue.getUdaValue(arg1Key);
				} catch (ArrayIndexOutOfBoundsException e) {
					arg1Value = "";
				}
				break;
			}
			switch (arg2Key) {
			// 요청 상신 일자
			case 101:
				ProcessInstance pI = loadProcessInstance(cKey, issue.getProcessInstanceKey());
				String processSubmitDate = (pI == null) ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg2Value = processSubmitDate;
				break;
			// 요청 작성 일자
			case 200:	
				arg2Value = issue.getCreatedAtDate().toYYYYMMDD();
				break;
			// 시작 예정 일자
			case 201:
				arg2Value = issue.getPlanStartDate().toYYYYMMDD();
				break;
			// 종료 예정 일자
			case 203:
				try {
					arg2Value = issue.getPlanFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg2Value = "";
				}
				break;
			// 실제 종료 일자
			case 204:
				try {
					arg2Value = issue.getActualFinishDate().toYYYYMMDD();
				} catch (NullPointerException ep){
					arg2Value = "";
				}
				break;
			default :
				// 두번째 비교값 구하기 custom field
				try {
					arg2Value = issue.getUdaValue(arg2Key);
				} catch (ArrayIndexOutOfBoundsException e) {
					arg2Value = "";
				}
				break;
			}

			// Both dates are required even when the first symbol does not subtract them.
			if(arg1Value.isEmpty() || arg2Value.isEmpty()){
				logger.info("arg1Value or arg2Value is null");
				return calcResult;
			}
			
			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// 구하기, 수식있으면. 
			int arg1ToInt	= arg1Value.isEmpty() ? 0 : Integer.parseInt(arg1Value);
			// Dates are compared as eight-digit yyyyMMdd integers, so a difference equals a day
			// count only when both dates fall in the same month and year.
			int arg2ToInt	= arg2Value.isEmpty() ? 0 : Integer.parseInt(arg2Value);
			// An empty arg3 compares against 0; a non-numeric one throws NumberFormatException.
			int arg3ToInt	= arg3.isEmpty() ? 0 : Integer.parseInt(arg3);

			int calcArg1N2	= 0;
			String ms2			= "";
			
			// Only symbol 10 computes a difference; with any other first symbol calcArg1N2 stays
			// 0, and the test becomes 0 against arg3.
			if(mathSymbol1 == 10) {	//	 -
				calcArg1N2 	= arg1ToInt - arg2ToInt; 
			}
			
			// There is no "<>" case for dates, so symbol 5 falls to default and always yields
			// false.
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= calcArg1N2 == arg3ToInt;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= calcArg1N2 > arg3ToInt;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= calcArg1N2 < arg3ToInt;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= calcArg1N2 >= arg3ToInt;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= calcArg1N2 <= arg3ToInt;
				break;
			default :
				calcResult 	= false;
				break;
			}

			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3ToInt : " + arg3ToInt);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 10 ? "- " : "mathSymbol error ") + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}else if(type.equals("O")){
			logger.info("OPTION type");

			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			// custom field value 이름
			try {
				arg1Value = issue.getUdaValue(arg1Key);
			} catch (ArrayIndexOutOfBoundsException e){
				arg1Value = "";
			}
			
			// check arg1 null
			if(arg1Value == null || arg1Value.trim().isEmpty()){
				// Unlike the value type, a blank value made only of spaces also fails here.
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 기호 2 가져오기
			int mathSymbol2	= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// drop box가 사용될경우 핸들링
			String arg1 = arg1Value;
			// Strips the first and last character of a dropdown value, e.g. "(A)" becomes "A"; a
			// two-character value becomes empty, and a single character is kept as is.
			if(arg1.length() >= 2) arg1 = arg1.substring(1, arg1.length()-1);
			
			String ms2			= "";
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				// arg3 is matched exactly, with case and surrounding spaces counted, against the
				// stripped value.
				calcResult		= arg1.equals(arg3);
				break;
			case 5:	// 다른
				ms2 			= "<>";
				calcResult		= !arg1.equals(arg3);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " " + mathSymbol2);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}
		
		return calcResult;
	}
	
	
	/**
	 * Same rules as the issue version, but operands come from document attributes addressed by
	 * category and key; a category of -1 leaves the operand empty.
	 */
	private boolean handleDocProcessStateTransitionCond(int cKey, int projectObjectKey, int formSettingKey, StateTransitionCondInstance condI, Doc doc) {
		boolean calcResult = false;
		
		if (condI.getArg1Key() == -1) return calcResult;
		String type = condI.getType();		// V : value, D : date,  O : option
		if(type.equals("V")){
			logger.info("VALUE type");
			
			// 키 가져오기
			int arg1Key	= condI.getArg1Key();
			int arg1Category = condI.getArg1Category();
			int arg2Key	= condI.getArg2Key();
			int arg2Category = condI.getArg2Category();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// custom field value 이름
			if (arg1Category != -1) {
				try {
					arg1Value = doc.getAttributeValue(arg1Category, arg1Key);
				} catch (ArrayIndexOutOfBoundsException e){
					arg1Value = "";
				}
			}
			// With the second category at -1, arg2 stays empty, which fails the condition whenever
			// the first symbol is not -1.
			if (arg2Category != -1) {
				try {
					arg2Value = doc.getAttributeValue(arg2Category, arg2Key);
				} catch (ArrayIndexOutOfBoundsException e){
					arg2Value = "";
				}
			}
			
			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// check enable arg2 but null
			if( mathSymbol1 != -1 && (arg2Value.isEmpty())) {
				logger.debug("Enable arg2 but null");
				return calcResult;
			}
			
			// check arg1 null
			if(arg1Value.isEmpty()){
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// 구하기, 수식있으면. 
			Double arg1	= arg1Value.isEmpty() ? 0.0 	: Double.parseDouble(arg1Value);
			Double arg2 = arg2Value.isEmpty() ? 0.0 	: Double.parseDouble(arg2Value);
			
			Double arg3toDouble	= arg3.isEmpty() ? 0.0 	: Double.parseDouble(arg3);
			
			Double calcArg1N2	= 0.0;
			String ms2			= "";
			
			if(mathSymbol1 == 9) {	//	 +
				calcArg1N2 	= arg1 + arg2;
			}else if(mathSymbol1 == 10) {	//	 -
				calcArg1N2 	= arg1 - arg2;
			}else {				// disable MS1 (+-)
				calcArg1N2 	= arg1;
			}
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) == 0;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) > 0;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) < 0;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) >= 0;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= Double.compare(calcArg1N2, arg3toDouble) <= 0;
				break;
			case 5:	// 다른
				ms2 			= "<>";
				calcResult		= !calcArg1N2.equals(arg3toDouble);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3toDouble : " + arg3toDouble);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 9 ? "+": mathSymbol1 == 10 ? "-" : "mathSymbol1 disable") + " " + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);	
		}else if(type.equals("D")){
			logger.info("DATE type");
			
			// 지금 시간 구하기
			Calendar nowDateCalendar = Calendar.getInstance();

			CtuDate ctuNowDate 	= new CtuDate(nowDateCalendar.getTime());
			int yyyyMMddNow 	= Integer.parseInt(ctuNowDate.toYYYYMMDD());
			CtuDate dateNow		= new CtuDate(yyyyMMddNow);
			
			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			int arg1Category = condI.getArg1Category();
			int arg2Key	= condI.getArg2Key();
			int arg2Category = condI.getArg2Category();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			String arg2Value	= "";
			
			// 101 : 요청 상신 일자
			if(arg1Key == 101) {
				ProcessInstance pI = loadProcessInstance(cKey, doc.getProcessInstanceKey());
				String processSubmitDate = pI == null ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg1Value = processSubmitDate;
			} else if (arg1Category != -1){
				// Unlike the other branches, this read has no fallback for
				// ArrayIndexOutOfBoundsException.
				arg1Value = doc.getAttributeValue(arg1Category, arg1Key);
			}
			if(arg2Key == 101) {
				ProcessInstance pI = loadProcessInstance(cKey, doc.getProcessInstanceKey());
				String processSubmitDate = pI == null ? dateNow.toYYYYMMDD() : pI.getCreatedAt();
				arg2Value = processSubmitDate;
			} else if (arg2Category != -1){
				arg2Value = doc.getAttributeValue(arg2Category, arg2Key);
			}
			
			// 기호 1,2 가져오기
			int mathSymbol1		= Integer.parseInt(condI.getMathSymbol1());
			int mathSymbol2		= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();

			// The check comes after the symbols are parsed, so a malformed symbol throws even when
			// an operand is empty.
			if(arg1Value.isEmpty() || arg2Value.isEmpty()){
				logger.info("arg1Value or arg2Value is null");
				return calcResult;
			}
			
			// 구하기, 수식있으면. 
			int arg1ToInt	= arg1Value.isEmpty() ? 0 : Integer.parseInt(arg1Value);
			int arg2ToInt	= arg2Value.isEmpty() ? 0 : Integer.parseInt(arg2Value);
			int arg3ToInt	= arg3.isEmpty() ? 0 : Integer.parseInt(arg3);

			int calcArg1N2	= 0;
			String ms2			= "";
			
			if(mathSymbol1 == 10) {	//	 -
				// As in the issue version, any first symbol other than 10 leaves the difference at
				// 0.
				calcArg1N2 	= arg1ToInt - arg2ToInt; 
			}
			
			// No "<>" case here either; symbol 5 yields false for document dates.
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= calcArg1N2 == arg3ToInt;
				break;
			case 1:	// 큰
				ms2 			= ">";
				calcResult		= calcArg1N2 > arg3ToInt;
				break;
			case 2:	// 작은
				ms2 			= "<";
				calcResult		= calcArg1N2 < arg3ToInt;
				break;
			case 3:	// 같거나큰
				ms2 			= ">=";
				calcResult		= calcArg1N2 >= arg3ToInt;
				break;
			case 4:	// 같거나작은
				ms2 			= "<=";
				calcResult		= calcArg1N2 <= arg3ToInt;
				break;
			default :
				calcResult 	= false;
				break;
			}

			logger.debug("arg1Key : " + arg1Key + " arg2Key : " + arg2Key + " mathSymbol1 : " + mathSymbol1 + " mathSymbol2 : " + mathSymbol2 + " " + calcArg1N2 + " arg3ToInt : " + arg3ToInt);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || mathSymbol1 || arg2Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value + " " + (mathSymbol1 == 10 ? "- " : "mathSymbol error ") + arg2Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}else if(type.equals("O")){
			logger.info("OPTION type");

			// 비교 데이터 구하기
			int arg1Key	= condI.getArg1Key();
			int arg1Category = condI.getArg1Category();
			
			// 첫번째 비교 값 구하기.
			String arg1Value	= "";
			// custom field value 이름
			if (arg1Category != -1){
				try {
					arg1Value = doc.getAttributeValue(arg1Category, arg1Key);
				} catch (ArrayIndexOutOfBoundsException e){
					arg1Value = "";
				}
			}

			// check arg1 null
			if(arg1Value.isEmpty()){
				logger.info("arg1Value is null");
				return calcResult;
			}
			
			// 기호 2 가져오기
			int mathSymbol2	= Integer.parseInt(condI.getMathSymbol2());
			
			// 비교 구하기
			String arg3	= condI.getArg3();
			
			// drop box가 사용될경우 핸들링
			String arg1 = arg1Value;
			// Dropdown values lose their first and last character, as in the issue version.
			if(arg1.length() >= 2) arg1 = arg1.substring(1, arg1.length()-1);
			
			String ms2			= "";
			
			switch (mathSymbol2) {
			case 0:	// 같은
				ms2 			= "=";
				calcResult		= arg1.equals(arg3);
				break;
			case 5:	// 다른
				ms2 			= "<>";
				calcResult		= !arg1.equals(arg3);
				break;
			default:
				calcResult 	= false;
				break;
			}
			
			logger.debug("arg1Key : " + arg1Key + " " + mathSymbol2);
			logger.debug("condition comapre ---------");
			logger.debug("arg1Value || ms2 || arg3 ");
			logger.debug("||" + arg1Value+" " +ms2 + " " + arg3 + "||");
			logger.info("comparing result : " + calcResult);
		}
		
		return calcResult;
	}

	@Override
	@Transactional
	@TransRetry
	public int executeProcessAction(FormSetting fs, Company company, User user, Project project, Object obj, Integer oldStateKey, int newProcessKey, int newStateKey) throws ServerException, ValidationException {
		
		return 0;
	}
}
