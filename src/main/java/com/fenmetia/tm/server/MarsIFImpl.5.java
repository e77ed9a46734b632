/*
 * Prepares an issue's user-defined attribute (UDA) values before they are saved, and runs the
 * issue and action write operations through TransRetryAspect. preprocessUDAData walks the UDA
 * definitions and rewrites entries of the shared newUdaValue array in place. Signature and image
 * payloads become files in the company's directories, while only a hash or a file name stays in
 * the value. Hierarchy selections keep their last item, table rows lose columns that are not
 * configured, and calculation UDAs are evaluated recursively with memoisation. The wrapped public
 * methods hand their arguments to an aspect closure, and small helpers build search index entries
 * for issues, actions and meetings.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.spring.transRetry.TransRetryAspect;
import com.fenmetia.tm.data.Action;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUda;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.MeetingDiscussion;
import com.fenmetia.tm.data.MeetingInstance;
import com.fenmetia.tm.data.MeetingInstanceBase;
import com.fenmetia.tm.data.Project;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.UserDaoIF;
import com.fenmetia.tm.server.converter.TableUdaValueParser;
import com.fenmetia.tm.server.file.UploadedFile;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.pngencoder.PngEncoder;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.Collection;
import java.util.Formatter;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.imageio.ImageIO;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import org.json.JSONArray;
import org.json.JSONObject;
import org.slf4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.aspectj.ConfigurableObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Extends TimestampedObjectCacheManager keyed by Integer with MarsModule values, which is the same
 * type preprocessUDAData obtains per company through the aspect before it evaluates calculation
 * UDAs.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF, ConfigurableObject
{
	static final Logger LOGGER;
	
	@Autowired
	private SearchIF searchIF;
	
	@Autowired
	private CompanyIF companyIF;
	
	@Autowired
	private UserDaoIF userDaoIF;
	
	/**
	 * Static join point parts handed to Factory.makeJP; in this code each one is used by a single
	 * method: 62 by createIssueForXls, 63 by preprocessUDAData, 69 by batchCreateMarsIssue, 70 by
	 * updateHasIssueFlag and 73 by batchCreateMarsAction.
	 */
	private static JoinPoint.StaticPart ajc$tjp_62;
	private static JoinPoint.StaticPart ajc$tjp_63;
	private static JoinPoint.StaticPart ajc$tjp_69;
	private static JoinPoint.StaticPart ajc$tjp_70;
	private static JoinPoint.StaticPart ajc$tjp_73;
	
	@Override
	@Transactional
	public Issue createIssueForXls(Company company, User user, FormSetting fs, Project proj, int issueTypeKey, UploadedFile uFile, boolean isOwnerActivated, boolean isManagerActivated) throws ServerException
	{
		try
		{
			// the method body runs inside TransRetryAspect
			Object[] joinPointArgs = new Object[] { company, user, fs, proj, Conversions.intObject(issueTypeKey), uFile,
					Conversions.booleanObject(isOwnerActivated), Conversions.booleanObject(isManagerActivated) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_62, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, company, user, fs, proj, Conversions.intObject(issueTypeKey), uFile,
					Conversions.booleanObject(isOwnerActivated), Conversions.booleanObject(isManagerActivated), joinPoint };
			return (Issue) aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure169(closureArgs).linkClosureAndJoinPoint(69648));
		}
		catch(Throwable undeclared$)
		{
			// Any Throwable from the aspect, checked or not, is passed to rethrow$ and its result
			// is thrown.
			throw rethrow$(undeclared$);
		}
	}
	
	public static String getIssueImageUDAFilename(int issueObjKey, int refNo)
	{
		// Gives the base name shared by an image UDA file's writer and its deleter, for example
		// issue 42 and ref 3 give "42_3".
		return String.format("%d_%d", issueObjKey, refNo);
	}
	
    protected byte[] compressPNGImageData(InputStream inputStream) throws IOException
    {
        // Decodes the stream with ImageIO and re-encodes it as PNG at compression level 9.
        // Identical pictures therefore produce identical bytes, which the signature hashing relies
        // on.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        BufferedImage bi = ImageIO.read(inputStream);
        PngEncoder encoder = new PngEncoder();
        encoder.withBufferedImage(bi)
                .withCompressionLevel(9)
                .toStream(output);

        return output.toByteArray();
    }
	
	@Override
	public void tryToDeleteSignatureFile(Company company, Issue issue, int udaRefNo)
	{
		try
		{
			// For a signature UDA, the stored value is the hex hash that also names the PNG file.
			String hash = issue.getUdaValue(udaRefNo);
			Set<String> signatureFiles = this.userDaoIF.loadSignatureFileLog(company.getCompanyKey());
			// A hash listed in the company's signature file log is never deleted here. Empty or
			// null values are skipped as well.
			if(hash != null && !hash.isEmpty() && !signatureFiles.contains(hash))
			{
				String saveDir = this.companyIF.getCompanyIssueSignatureDir(company, issue.getRootObjKey());
		        Files.deleteIfExists(Paths.get(saveDir, String.format("%s.png", hash)));
			}
		}
		catch(Exception e)
		{
			// Failures are only logged, without the exception, so a failed cleanup never stops the
			// save.
			LOGGER.error("fail to delete original signature");
		}
	}
	
	@Override
	public void tryToDeleteIssueImageUDAFile(Company company, Issue issue, int udaRefNo)
	{
		try
		{
			String fileName = issue.getUdaValue(udaRefNo);
			if(fileName != null && !fileName.isEmpty())
			{
				String saveDir = this.companyIF.getCompanyIssueImageDir(company, issue.getRootObjKey());
				// The trailing dot makes the prefix match every extension of this UDA's file, such
				// as "42_3.png" or "42_3.jpg", but not "42_30.png".
				String prefix = getIssueImageUDAFilename(issue.getIssueObjKey(), udaRefNo) + ".";
				try(Stream<Path> files = Files.list(Paths.get(saveDir)))
				{
					files.filter(p -> p.getFileName().toString().startsWith(prefix))
						 .forEach(p -> {
					         try
					         {
					        	 // Each file is deleted on its own, so one file that cannot be
					        	 // removed does not stop the rest.
					        	 Files.deleteIfExists(p);
					         }
					         catch(Exception e)
					         {
					        	 // ignore files that cannot be deleted
					         }
						 });
				}
			}
		}
		catch(Exception e)
		{
			LOGGER.error("fail to delete issue image", e);
		}
	}
	
	protected void preprocessSignatureUDA(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey, 
			MarsUdaDef uda, String[] newUdaValue)
	{
		// Only a base64 PNG data URL counts as a new signature. Any other non-empty value, such as
		// an existing hash, passes through unchanged and leaves the old file alone.
		Pattern p = Pattern.compile("data:image/png;base64,(.+)");
		
		// 更新到空的情況, 或是值有異動的情況, 需要把原本的檔案砍掉
    	if((newUdaValue[uda.getRefNo()] == null || newUdaValue[uda.getRefNo()].isEmpty())){
    		if(originalIssueData != null)
    		{
    			// A cleared value removes the previous file, and the array entry stays empty.
    			tryToDeleteSignatureFile(company, originalIssueData, uda.getRefNo());
    		}
    		return;
    	}

        Matcher m = p.matcher(newUdaValue[uda.getRefNo()]);
        if(m.matches() && originalIssueData != null)
        {
        	// The old file is removed before the new one is written. If the new image hashes to
        	// the same name, the exists check below finds nothing and the file is written again.
        	tryToDeleteSignatureFile(company, originalIssueData, uda.getRefNo());
        }
        
        if(m.matches())
        {
	        String base64 = m.group(1);
	        // The base64 decoding happens outside the try, so malformed base64 throws out of this
	        // method instead of being logged.
	        byte[] png = Base64.getDecoder().decode(base64);
	        
	        try
	        {
		        byte[] compressed = compressPNGImageData(new ByteArrayInputStream(png));
		
		        // SHA-1 with compression
		        MessageDigest md = MessageDigest.getInstance("SHA-1");
		        byte[] hash = md.digest(compressed);
		
		        // bytes to hex
		        Formatter formatter = new Formatter();
		        for (byte b : hash) 
		        {
		            // Two hex digits per byte turn the 20-byte SHA-1 digest into a 40-character
		            // lowercase name, which replaces the data URL in the UDA value.
		            formatter.format("%02x", b);
		        }
		        String hex = formatter.toString();
		        newUdaValue[uda.getRefNo()] = hex;
		        
		        String signatureDir = this.companyIF.getCompanyIssueSignatureDir(company, rootObjKey);
		        Path path = Paths.get(signatureDir, String.format("%s.png", hex));
		    	// Files are named by content hash, so an existing file with that name already
		    	// holds these bytes and is not rewritten.
		    	if(!Files.exists(path)) Files.write(path, compressed);
	        }
	        catch(Exception e)
	        {
	        	LOGGER.error("fail to write file", e);
	        }
        }
	}
	
	protected void preprocessImageUDA(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey, 
			MarsUdaDef uda, String[] newUdaValue)
	{
		// Expects "name.ext,base64". For example, "photo.JPG,AAAA" gives the name "photo.JPG", the
		// extension "JPG" and the payload "AAAA". The match is case-insensitive, and values
		// without a listed extension are left unchanged.
		Pattern p = Pattern.compile("(.+\\.(jpg|jpeg|png|tif|bmp|gif|webp)),(.+)", Pattern.CASE_INSENSITIVE);
		
		// 更新到空的情況, 或是值有異動的情況, 需要把原本的檔案砍掉
    	if((newUdaValue[uda.getRefNo()] == null || newUdaValue[uda.getRefNo()].isEmpty()))
    	{
    		if(originalIssueData != null)
    		{
    			tryToDeleteIssueImageUDAFile(company, originalIssueData, uda.getRefNo());
    		}
    		return;
    	}

        Matcher m = p.matcher(newUdaValue[uda.getRefNo()]);
        if(m.matches() && originalIssueData != null)
        {
        	// The old file is found by prefix, so a replacement with a different extension still
        	// removes the previous image.
        	tryToDeleteIssueImageUDAFile(company, originalIssueData, uda.getRefNo());
        }
        
        if(m.matches())
        {
        	String fileName      = m.group(1);
        	String extension     = m.group(2);
	        String base64Content = m.group(3);
	        byte[] fileContent   = Base64.getDecoder().decode(base64Content);
	        String dir           = this.companyIF.getCompanyIssueImageDir(company, rootObjKey);
	        
	        // Only the uploaded file name is kept in the UDA value. The bytes go to
	        // "<issueObjKey>_<refNo>.<ext>", which overwrites any file of that exact name.
	        newUdaValue[uda.getRefNo()] = fileName;
	        
	        try
	        {
		        Path path = Paths.get(dir, String.format("%s.%s", getIssueImageUDAFilename(issueObjKey, uda.getRefNo()), extension));
		        Files.write(path, fileContent);
	        }
	        catch(Exception e)
	        {
	        	LOGGER.error("fail to write file", e);
	        }
        }
	}
	
	protected void preprocessMultiLaySelection(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey,
			MarsUdaDef uda, String[] newUdaValue)
	{
		// 多階層選單(TYPE_HIERARCHY_SELECTION)
		// 最終存進 DB 時，要只存最後一筆
		// 後端利用逗點「,」做分隔，並取最後一筆存值
		if(uda.getUdaType() == 17)
		{
			if(newUdaValue[uda.getRefNo()] != null && newUdaValue[uda.getRefNo()].length() > 0)
			{
				String[] selection = newUdaValue[uda.getRefNo()].split(",");
				// Keeps the last comma-separated item, trimmed. For example, "Asia, Taiwan,
				// Taipei" becomes "Taipei".
				newUdaValue[uda.getRefNo()] = selection[selection.length - 1].trim();
			}
		}
	}
	
	protected void preprocessTableUDA(Company company, Issue originalIssueData, int issueObjKey, int rootObjKey, 
			MarsUdaDef uda, String[] newUdaValue)
	{
		try {
			ObjectMapper objectMapper = new ObjectMapper();
			Map<String, Object> udaSettings = objectMapper.readValue(uda.getUdaSetting(), new TypeReference<Map<String, Object>>() {});
			// The "tableUda" list of the UDA setting defines the allowed columns by "key". A
			// missing list or an empty value leaves the entry untouched.
			List<Map<String, Object>> tableUdaSettings = (List<Map<String, Object>>) udaSettings.get("tableUda");

			if (tableUdaSettings == null) {
				return;
			}

			Set<Object> validKeys = tableUdaSettings.stream()
					.map(setting -> setting.get("key"))
					.collect(Collectors.toSet());

			String udaValueJson = newUdaValue[uda.getRefNo()];
			if(udaValueJson == null || udaValueJson.isBlank()) {
				return;
			}

			TableUdaValueParser parser = new TableUdaValueParser();
			TableUdaValueParser.TableUdaValue incoming = parser.parse(udaValueJson, uda.getUdaSetting());

			List<Map<String, Object>> rows = incoming.getRows();
			// Each row keeps only the configured keys, in their incoming order. For example, with
			// keys {qty, price}, the row {qty:2, note:"x"} becomes {qty:2}.
			List<Map<String, Object>> filteredRows = rows.stream()
					.map(row -> row.entrySet().stream()
							.filter(e -> validKeys.contains(e.getKey()))
							.collect(Collectors.toMap(Map.Entry::getKey, Map.Entry::getValue,
									(a, b) -> a, LinkedHashMap::new)))
					.collect(Collectors.toList());

			String filteredRowsJson = objectMapper.writeValueAsString(filteredRows);
			// The filtered rows are parsed again so that the total is computed only from columns
			// that survived filtering.
			TableUdaValueParser.TableUdaValue after = parser.parse(filteredRowsJson, uda.getUdaSetting());
			JSONObject toSave = new JSONObject();
			toSave.put("rows", new JSONArray(filteredRowsJson));
			if (after.getTotal() != null && !after.getTotal().isEmpty()) {
				String totalJson = objectMapper.writeValueAsString(after.getTotal());
				toSave.put("total", new JSONObject(totalJson));
			} else {
				toSave.put("total", JSONObject.NULL);
			}
			// The saved form is always {"rows":[...],"total":...}, with total set to JSON null
			// when the parser produced none. Any exception leaves the original value in place.
			newUdaValue[uda.getRefNo()] = toSave.toString();
		} catch (Exception e){
			LOGGER.error("preprocessTableUDA error due to ", e);
		}
	}

	protected BigDecimal preprocessCalculationUDA(Issue oldIssue, MarsUdaDef uda, MarsUda marsUda,
												  String[] newUdaValue, BigDecimal[] processed, boolean refresh)
	{
		int udaRefNo = uda.getRefNo();
		// processed is indexed by ref number and caches results within one preprocessUDAData run,
		// so shared operands are evaluated once.
		if(processed[udaRefNo] != null)
		{
			return processed[udaRefNo];
		}

		BigDecimal value1 = getCalculationValue(oldIssue, uda.getParentObjKey(), uda.getCalculationRefNo1(), uda.getUdaAttr1(), marsUda, newUdaValue, processed, refresh);
		BigDecimal value2 = getCalculationValue(oldIssue, uda.getParentObjKey(), uda.getCalculationRefNo2(), uda.getUdaAttr2(), marsUda, newUdaValue, processed, refresh);

		// A missing operand makes the whole result null, and null results are not cached.
		if(value1 == null || value2 == null) return null;

		BigDecimal ret = null;
		// 0 = add, 1 = subtract, 2 = multiply, 3 = divide
		switch(uda.getCalculationOperation())
		{
		case 0:
			ret = value1.add(value2);
			break;
		case 1:
			ret = value1.subtract(value2);
			break;
		case 2:
			ret = value1.multiply(value2);
			break;
		case 3:
			if(value2.compareTo(BigDecimal.ZERO) == 0) return null;
			// Division keeps 12 decimal places, rounding half up. For example, 1 / 3 gives
			// 0.333333333333, and a zero divisor gives null instead of throwing. An operation code
			// outside 0 to 3 also yields null.
			ret = value1.divide(value2, 12, RoundingMode.HALF_UP);
			break;
		}

		processed[udaRefNo] = ret;
		return ret;
	}

	protected BigDecimal getCalculationValue(Issue oldIssue, int issueTypeKey, int refNo, String udaAttr, MarsUda marsUda,
											 String[] newUdaValue, BigDecimal[] processed, boolean refresh)
	{
		// -1 means a constant value taken from the UDA attribute
		if(refNo == -1)
			return (udaAttr != null && !udaAttr.trim().isEmpty())?(new BigDecimal(udaAttr.trim())):(null);

		// Ref numbers outside the array, other than -1, count as no value.
		if(refNo < 0 || refNo >= processed.length) return null;

		if(processed[refNo] != null) return processed[refNo];

		MarsUdaDef udaDef = marsUda.getMarsUdaDef(issueTypeKey, refNo);
		if(udaDef == null) return null;

		String value;
		switch(udaDef.getType())
		{
		// numeric UDA types
		case 1:
		case 8:
		case 11:
			// With refresh set, the operand is read from the stored issue; otherwise it is read
			// from the incoming values. Text that is not numeric makes the BigDecimal constructor
			// throw out of this method.
			value = (refresh)?(oldIssue.getUdaValue(refNo)):(newUdaValue[refNo]);
			processed[refNo] = (value != null && !value.trim().isEmpty())?(new BigDecimal(value.trim())):(null);
			break;
		// nested calculation UDA
		case 19:
			// Another calculation UDA is evaluated recursively, and its result is cached under its
			// own ref number.
			processed[refNo] = preprocessCalculationUDA(oldIssue, udaDef, marsUda, newUdaValue, processed, refresh);
			break;
		}

		// Types other than these leave the slot null, so they make the calculation null.
		return processed[refNo];
	}

	@Override
	public void preprocessUDAData(Company company, List<MarsUdaDef> udas, int issueObjKey, int rootObjKey, 
			Issue originalIssueData, String[] newUdaValue)
	{
		try
		{
			// The memo array is sized to the value array, which is also the range that
			// getCalculationValue accepts for ref numbers.
			BigDecimal[] processed = new BigDecimal[newUdaValue.length];
			MarsUda marsUda = null;
			try
			{
				// the MarsModule is loaded through TransRetryAspect
				JoinPoint joinPoint = Factory.makeJP(ajc$tjp_63, this, this, company);
				TransRetryAspect aspect = TransRetryAspect.aspectOf();
				Object[] closureArgs = new Object[] { this, this, company, joinPoint };
				// The company's MarsModule is fetched through the aspect. If it throws
				// ServerException, marsUda stays null and calculation UDAs are skipped, but the
				// other types are still processed.
				marsUda = ((MarsModule) aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure171(closureArgs)
						.linkClosureAndJoinPoint(4112))).getMarsUda();
			}
			catch (ServerException e2)
			{
				LOGGER.warn("Failed to get MarsUda while preprocessing UDA data.", e2);
			}

			// UDAs are handled in list order, so a calculation reads whatever earlier branches
			// have already written into newUdaValue.
			for(MarsUdaDef uda : udas)
			{
				// Definitions whose ref number does not index the value array are ignored.
				if(uda.getRefNo() < 0 || uda.getRefNo() >= newUdaValue.length) continue;

				// signature
				if(uda.getType() == 15)
				{
					preprocessSignatureUDA(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				// 圖片上傳是存在issue中的uda
				else if(uda.getType() == 16)
				{
					preprocessImageUDA(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				// 多階層選單(TYPE_HIERARCHY_SELECTION)
				// 最終存進 DB 時，要只存最後一筆
				// 後端利用逗點「,」做分隔，並取最後一筆存值
				else if(uda.getType() == 17)
				{
					preprocessMultiLaySelection(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				// table
				else if (uda.getType() == 18){
					preprocessTableUDA(company, originalIssueData, issueObjKey, rootObjKey, uda, newUdaValue);
				}
				else if(uda.isCalculationUDA() && marsUda != null)
				{
					BigDecimal value = preprocessCalculationUDA(originalIssueData, uda, marsUda, newUdaValue, processed, false);
					// The result is stored with toPlainString, for example "0.333333333333" and
					// never "1E+3". A null result keeps the submitted value.
					if(value != null) newUdaValue[uda.getRefNo()] = value.toPlainString();
				}
			}
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}

	@Override
	@Transactional(rollbackFor = Throwable.class)
	public Collection<Integer> batchCreateMarsIssue(Company company, User user, Project proj, List<FormSetting> allFsList, int parentObjKey, int parentObjType) throws ServerException, ValidationException
	{
		try
		{
			// the method body runs inside TransRetryAspect
			Object[] joinPointArgs = new Object[] { company, user, proj, allFsList, Conversions.intObject(parentObjKey),
					Conversions.intObject(parentObjType) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_69, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, company, user, proj, allFsList, Conversions.intObject(parentObjKey),
					Conversions.intObject(parentObjType), joinPoint };
			return (Collection<Integer>) aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure185(closureArgs).linkClosureAndJoinPoint(69648));
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	@Transactional
	@Override
	public void updateHasIssueFlag(int companyKey, int objKey, int objType, boolean hasIssue)
	{
		try
		{
			// the method body runs inside TransRetryAspect
			Object[] joinPointArgs = new Object[] { Conversions.intObject(companyKey), Conversions.intObject(objKey),
					Conversions.intObject(objType), Conversions.booleanObject(hasIssue) };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_70, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, Conversions.intObject(companyKey), Conversions.intObject(objKey),
					Conversions.intObject(objType), Conversions.booleanObject(hasIssue), joinPoint };
			aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure189(closureArgs).linkClosureAndJoinPoint(69648));
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	@Transactional(rollbackFor = Throwable.class)
	@Override
	public Collection<Integer> batchCreateMarsAction(Company company, User user, Project proj, List<FormSetting> allFsList, Issue parentIssue) throws ServerException, ValidationException
	{
		try
		{
			// the method body runs inside TransRetryAspect
			Object[] joinPointArgs = new Object[] { company, user, proj, allFsList, parentIssue };
			JoinPoint joinPoint = Factory.makeJP(ajc$tjp_73, this, this, joinPointArgs);
			TransRetryAspect aspect = TransRetryAspect.aspectOf();
			Object[] closureArgs = new Object[] { this, company, user, proj, allFsList, parentIssue, joinPoint };
			return (Collection<Integer>) aspect.annoteAboveMethod(new MarsIFImpl$AjcClosure197(closureArgs).linkClosureAndJoinPoint(69648));
		}
		catch(Throwable undeclared$)
		{
			throw rethrow$(undeclared$);
		}
	}
	
	final void createIssueLuceneIndexes(Company company, Issue issue)
	{
		if(null == issue)
			return;
		
		//	try to get the create time
		CtuDate cDate = new CtuDate();
		try
		{
			// The index date is the creation time in the company's time zone. If it cannot be
			// built, setToToday is called on the default CtuDate instead.
			cDate = new CtuDate(issue.getCreatedAt(), company.getTimeZone());
		}
		catch( Exception e )
		{
			cDate.setToToday();
		}
		
		// 18 = issue search index type
		searchIF.createSearchIndex(company, 18, issue, cDate.getYYYYMMDD(), 0);
	}
	
	private void createActionLuceneIndexes(Company company, Action action)
	{
		if(null == action)
			return;
		
		//	try to get the create time
		CtuDate cDate = new CtuDate();
		try
		{
			cDate = new CtuDate(action.getCreatedAt(), company.getTimeZone());
		}
		catch( Exception e )
		{
			cDate.setToToday();
		}
		
		// 19 = action search index type
		searchIF.createSearchIndex(company, 19, action, cDate.getYYYYMMDD(), 0);
	}
	
	private void createMeetingDiscussionLuceneIndexes(Company company, MeetingDiscussion discussion)
	{
		if(null == discussion)
			return;

		// 20 = meeting discussion search index type
		searchIF.createSearchIndex(company, 20, discussion, 0, 0);
	}
	
	private void createMeetingInstanceLuceneIndexes(Company company, MeetingInstanceBase instance)
	{
		if(null == instance)
			return;

		// 21 = meeting instance search index type
		searchIF.createSearchIndex(company, 21, instance, 0, 0);
	}
	
	private void createMeetingInstanceLuceneIndexesByMinutes(Company company, MeetingInstance instance)
	{
		// Unlike the other index helpers, this one has no null check, so a null instance fails
		// here. It indexes the base instance under type 21.
		MeetingInstanceBase instanceBase = instance.getMeetingInstanceBase();
		searchIF.createSearchIndex(company, 21, instanceBase, 0, 0);
	}
	
}
