/*
 * Implements the MarsIF service: it saves issue fields and print settings through MarsDaoIF,
 * classifies an issue by the object type of its root object via ObjIF, and builds HTML print
 * templates from the attribute order of a company's MarsModule. The signature and image helpers
 * all walk a list of UDA definitions, keep those of one type code, derive a file name from the UDA
 * value or from the issue key, and look it up under a directory supplied by CompanyIF. They return
 * either File objects or base64 strings. Beyond the injected collaborators, the only shared state
 * is the static KNOWN_MIME_TYPES map.
 */
package com.fenmetia.tm.server;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.ProcessImage;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.TimestampedObjectCacheManager;
import com.fenmetia.tm.data.CommonAttributeDef;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.Issue;
import com.fenmetia.tm.data.IssueType;
import com.fenmetia.tm.data.MarsAttribute;
import com.fenmetia.tm.data.MarsBia;
import com.fenmetia.tm.data.MarsBiaDef;
import com.fenmetia.tm.data.MarsModule;
import com.fenmetia.tm.data.MarsUdaDef;
import com.fenmetia.tm.data.User;
import com.fenmetia.tm.data.dao.MarsDaoIF;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Spring service bean that also extends TimestampedObjectCacheManager, keyed by Integer with
 * MarsModule values.
 */
@Service
public class MarsIFImpl extends TimestampedObjectCacheManager<Integer, MarsModule> implements MarsIF {

  static final Logger LOGGER = LoggerFactory.getLogger(MarsIFImpl.class);

  @Autowired
  private UserIF userIF;

  @Autowired
  private ObjIF objIF;

  @Autowired
  private CompanyIF companyIF;

  /**
   * DAO behind every database read and write in this class; every persistence method simply
   * delegates to it.
   */
  @Autowired
  private MarsDaoIF MarsDao;

  /**
   * Keys serve as file extensions: prepareSignatureContent tries each one and builds the image
   * subtype from the key, while prepareImageContent lowercases a file's extension, looks it up,
   * and uses the value as the data URL MIME type.
   */
  private static final Map<String, String> KNOWN_MIME_TYPES;

  @Override
  public void updateMarsIssue(Issue issue) {
    // Copies UDA values 0 through 199 into a fixed array, so the DAO always receives exactly 200
    // slots regardless of how many UDAs the issue type defines.
    String[] udaValues = new String[200];
    for (int i = 0; i < udaValues.length; i++) {
      udaValues[i] = issue.getUdaValue(i);
    }

    MarsDao.updateIssue(issue.getIssueObjKey(), issue.getPriority(), issue.getSummary(), issue.getOwnerKey(), issue.getManagerKey(), issue.getPlanStart(),
            issue.getPlanFinish(), issue.getActualFinish(), issue.getIssueTypeKey(), issue.getVisibility(), issue.getKnowledgeType(),
            issue.getProcessKey(), issue.getIssueStateKey(), udaValues, issue.getDescription(), issue.getSolution(), issue.getMemo());
  }

  @Override
  public boolean isProjectIssue(Company company, Issue issue) {
    // Both classification methods ask ObjIF for the type of the issue's root object within the
    // company; this one is true only for type 1.
    int objType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
    return objType == 1;
  }

  @Override
  public boolean isWorkSheetIssue(Company company, Issue issue) {
    int objType = objIF.getObjType(company.getCompanyKey(), issue.getRootObjKey());
    // Same lookup as isProjectIssue, but true only when the root object type is 21.
    return objType == 21;
  }

  /**
   * Turns null into an empty string, because Collectors.toMap rejects null values; a missing
   * column would otherwise abort the whole mapping.
   */
  private String safeToString(Object obj) {
    if (obj == null) {
      return "";
    } else {
      return obj.toString();
    }
  }

  @Override
  public Map<String, String[]> getIssueTypeByIssueObjKeys(int companyKey, Set<Integer> issueObjKeys) {
    // Builds one entry per row, keyed by issue_obj_key as text, with an array of type key, type
    // name and app_field_list1 to 3 in that order. Two rows with the same issue key make toMap
    // throw IllegalStateException.
    return MarsDao.getIssueTypeByIssueObjKeys(companyKey, issueObjKeys).stream().collect(Collectors.toMap(
            item -> safeToString(item.get("issue_obj_key")),
            item -> new String[]{
                    safeToString(item.get("issue_type_key")),
                    safeToString(item.get("issue_type_name")),
                    safeToString(item.get("app_field_list1")),
                    safeToString(item.get("app_field_list2")),
                    safeToString(item.get("app_field_list3"))}));
  }

  @Override
  public Map<String, Object> getIssuePrintSetting(int companyKey, int issueTypeKey) {
    return MarsDao.getIssuePrintSettingByIssueTypeKey(companyKey, issueTypeKey);
  }

  /**
   * 案件印刷設定を更新する。
   *
   * @param companyKey
   * @param issueTypeKey
   * @param printSettingContent
   * @param paperSizeSetting
   * @param showAttachmentFlag
   * @param showSignatureRecordFlag
   */
  @Transactional
  @Override
  public void updateIssuePrintSetting(int companyKey, int issueTypeKey, String printSettingContent, String paperSizeSetting, String showAttachmentFlag, String showSignatureRecordFlag) {
    // Writes the four settings to app fields 1 to 4 of the issue type, in argument order. The
    // method is transactional, so a runtime failure in a later update rolls back the earlier ones.
    MarsDao.updateAppField1ByIssueTypeKey(companyKey, issueTypeKey, printSettingContent);
    MarsDao.updateAppField2ByIssueTypeKey(companyKey, issueTypeKey, paperSizeSetting);
    MarsDao.updateAppField3ByIssueTypeKey(companyKey, issueTypeKey, showAttachmentFlag);
    MarsDao.updateAppField4ByIssueTypeKey(companyKey, issueTypeKey, showSignatureRecordFlag);
  }

  /**
   * 案件種別名により、案件種別を取得
   *
   * @param companyKey    企業号
   * @param issueTypeName 案件種別名
   * @return 案件種別
   */
  @Override
  public int getIssueTypeKeyByIssueName(int companyKey, String issueTypeName) {
    return MarsDao.getIssueTypeKeyByIssueName(companyKey, issueTypeName);
  }

  /**
   * 案件UDAの画像パスを更新する。（使用停止予定）
   *
   * @param companyKey    企業号
   * @param userKey       ユーザ号
   * @param issueObjKey   案件号
   * @param udaNo         UDA列
   * @param signContent   印鑑の内容
   * @param action        印鑑を押下
   * @param udaLabel      押下した印鑑のUDA表示名
   */
  @Transactional
  @Deprecated
  @Override
  public void updateIssueUdaSign(int companyKey, int userKey, int issueObjKey, String udaNo, String signContent, String action, String udaLabel) {
    // Builds a label of the form "(signContent)action(time)", with the current time formatted as
    // yyyy/MM/dd HH:mm:ss; for signContent "A" and action "OK" it starts "(A)OK(".
    @SuppressWarnings("deprecation")
    String obsolescenceName = String.format("(%s)%s(%s)", signContent, action,
            new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
    // 画像のパスの更新
    MarsDao.updateImagePathWithIssueObjKey(companyKey, issueObjKey, udaNo, "");
    // 承認情報の追加
    MarsDao.insertIntoSign(userKey, companyKey, issueObjKey, udaLabel, signContent, udaNo, action, obsolescenceName);
  }

  /**
   * 案件承認のファイル番号を返す
   *
   * @param company
   * @param user
   * @param issue
   * @param udaRefNo
   * @param uploadedInputStream
   * @return ファイル番号
   */
  @Transactional
  @Override
  public String updateIssueSignature(Company company, User user, Issue issue, int udaRefNo, InputStream uploadedInputStream) {
    // Returns the current value of UDA udaRefNo, which serves as the file number.
    String fileNo = issue.getUdaValue(udaRefNo);
    return fileNo;
  }

  /**
   * 案件の承認画像ファイルを取得する。
   *
   * @param company             企業
   * @param issue               案件
   * @param udas                UDA列
   */
  @Override
  public Map<String, File> prepareSignatureFile(Company company, Issue issue, List<CommonAttributeDef> udas) {
    // The directory depends on the issue's root object, so issues under different roots read
    // different signature folders.
    String signatureDir = companyIF.getCompanyIssueSignatureDir(company, issue.getRootObjKey());

    Map<String, File> signatures = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      // Only UDAs of type 15 are considered; their value is the hash that names the signature
      // file.
      if (uda.getType() == 15) {
        String hash = issue.getUdaValue(uda.getRefNo());

        // Only "<hash>.png" is checked here; when it is missing the UDA is silently left out of
        // the result, and UDAs sharing a hash collapse into one entry.
        Path p = Paths.get(signatureDir, String.format("%s.png", hash));
        if (Files.exists(p)) {
          try {
            signatures.put(hash, p.toFile());
          } catch (Exception e) {
            LOGGER.error("fail to encode signature to base64", e);
          }
        }
      }
    }

    return signatures;
  }

  @Override
  public Map<String, String> prepareSignatureContent(Company company, int userKey, Issue issue, List<CommonAttributeDef> udas) {
    String signatureDir = companyIF.getCompanyIssueSignatureDir(company, issue.getRootObjKey());

    Map<String, String> signatures = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      if (uda.getType() == 15) {
        String hash = issue.getUdaValue(uda.getRefNo());

        Path p = Paths.get(signatureDir, String.format("%s.png", hash));
        if (Files.exists(p)) {
          try {
            // For a PNG match the map value is bare base64 with no data URL prefix, unlike the
            // fallback and user-signature branches below, so callers receive mixed formats.
            byte[] bytes = Files.readAllBytes(p);
            String encoded = Base64.getEncoder().encodeToString(bytes);
            signatures.put(hash, encoded);
          } catch (Exception e) {
            LOGGER.error("fail to encode signature to base64", e);
          }
        } else {
          // Without a PNG, tries each KNOWN_MIME_TYPES extension in the map's iteration order and
          // stops at the first existing file. The result is a data URL such as
          // "data:image/jpg;base64,...".
          for (String extension : KNOWN_MIME_TYPES.keySet()) {
            p = Paths.get(signatureDir, hash + "." + extension);
            if (Files.exists(p)) {
              try {
                signatures.put(hash, "data:image/" + extension
                        + ";base64," + Base64.getEncoder().encodeToString(Files.readAllBytes(p)));
              } catch (IOException ioe) {
                LOGGER.error("fail to encode signature to base64", ioe);
              }
              break;
            }
          }
        }
      }
    }
    // 通常承認保存用
    String dot = ".";
    // Adds the user's signature files number 1 and 2, keyed as userKey_number (user 42 gives
    // "42_1" and "42_2"). Blank paths are skipped and a read failure is only logged.
    for (int signatureNumber = 1; signatureNumber <= 2; signatureNumber++) {
      String umSignatureFilePath = userIF.getUmSignatureFile(company, userKey, signatureNumber);
      if (!umSignatureFilePath.isBlank()) {
        try {
          final byte[] fileContent = Files.readAllBytes(Paths.get(umSignatureFilePath));
          final byte[] encoded = Base64.getEncoder().encode(fileContent);
          // The extension is the text after the last dot of the full path, so "/x/sign.jpeg" gives
          // "jpeg" for the data URL subtype.
          final String fileExtension = umSignatureFilePath.substring(umSignatureFilePath.lastIndexOf(dot) + dot.length());
          signatures.put(userKey + "_" + signatureNumber, "data:image/" + fileExtension + ";base64," + new String(encoded));
        } catch (IOException ioe) {
          LOGGER.error("fail to encode signature to base64", ioe);
        }
      }
    }
    return signatures;
  }

  /**
   * 案件イメージが設定されるファイルを取得。
   * 画像ファイルは圧縮したファイルを返す。
   *
   * @param company 企業
   * @param issue   案件
   * @param udas    UDA一覧
   * @return 画像ファイルのMap
   */
  @Override
  public Map<String, File> prepareImageFile(Company company, Issue issue, List<CommonAttributeDef> udas) {
    String dir = companyIF.getCompanyIssueImageDir(company, issue.getRootObjKey());


    Map<String, File> imageFile = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      // Only UDAs of type 16 are processed. Any exception for one UDA is logged and the loop
      // continues with the next.
      if (uda.getType() == 16) {
        try {
          String name = getIssueImageUDAFilename(issue.getIssueObjKey(), uda.getRefNo());
          String prefix = name + ".";

          // Picks the first directory entry whose name starts with "<name>."; if several match,
          // which one wins depends on listing order.
          Optional<Path> filePath;
          try (Stream<Path> entries = Files.list(Paths.get(dir))) {
            filePath = entries
                    .filter(f -> f.getFileName().toString().startsWith(prefix))
                    .findFirst();
          }

          if (filePath.isPresent()) {
            Path p = filePath.get();
            File originalImage = p.toFile();
            String filePathToString = p.toString();
            // The last dot of the whole path falls inside the file name, because the matched name
            // contains "<name>.". For example, "/d/img.jpg" splits into "/d/img" and ".jpg".
            int dotIndex = filePathToString.lastIndexOf(".");
            String fileName = filePathToString.substring(0, dotIndex);
            String extensionName = filePathToString.substring(dotIndex);
            String newFileName = fileName.concat("_compressed").concat(extensionName);
            File newImage = new File(newFileName);
            // Writes a resized copy beside the original as "<name>_compressed.<ext>", passing 1920
            // and 0.3, and returns that copy under the UDA file name; the original file is left in
            // place.
            ProcessImage.changeImageSizeAndQuality(originalImage, newImage, 1920, 0.3);
            imageFile.put(name, newImage);
          }
        } catch (Exception e) {
          LOGGER.error("Exception occurred in prepareImageFile method", e);
        }
      }
    }
    return imageFile;
  }


  @Override
  public Map<String, String> prepareImageContent(Company company, Issue issue, List<CommonAttributeDef> udas) {
    String dir = companyIF.getCompanyIssueImageDir(company, issue.getRootObjKey());

    Map<String, String> imageContent = new HashMap<>();
    for (CommonAttributeDef uda : udas) {
      if (uda.getType() == 16) {
        try {
          String name = getIssueImageUDAFilename(issue.getIssueObjKey(), uda.getRefNo());
          String prefix = name + ".";

          Optional<Path> filePath;
          try (Stream<Path> entries = Files.list(Paths.get(dir))) {
            filePath = entries
                    .filter(f -> f.getFileName().toString().startsWith(prefix))
                    .findFirst();
          }

          if (filePath.isPresent()) {
            Path p = filePath.get();

            // The extension is the last dot-separated part of the file name, so "a.b.PNG" yields
            // "PNG", which is looked up as "png".
            String[] parts = p.getFileName().toString().split("\\.");
            String extension = parts[parts.length - 1];
            String mimeType = KNOWN_MIME_TYPES.get(extension.toLowerCase());
            // Files whose extension is not a KNOWN_MIME_TYPES key are skipped without logging.
            if (Files.exists(p) && mimeType != null) {
              byte[] bytes = Files.readAllBytes(p);

              ByteArrayOutputStream baos = new ByteArrayOutputStream();
              // Compression runs in memory with the same 1920 and 0.3 arguments as
              // prepareImageFile, and only the compressed bytes are encoded.
              ProcessImage.changeImageSizeAndQuality(bytes, baos, 1920, 0.3);
              bytes = baos.toByteArray();

              String encoded = Base64.getEncoder().encodeToString(bytes);
              imageContent.put(name, String.format("data:%s;base64,%s", mimeType, encoded));
            }
          }
        } catch (IOException e) {
          LOGGER.error("IOException occurred in prepareImageContent method", e);
        } catch (Exception e) {
          LOGGER.error("fail to encode image to base64", e);
        }
      }
    }

    return imageContent;
  }

  /**
   * 案件デフォルト印刷設定を生成する
   *
   * @param company      会社
   * @param user         ユーザ
   * @param issueTypeKey 案件種別
   * @param chttp        UDAファイル参照情報
   * @return 案件デフォルト印刷設定
   */
  @Override
  public String generateDefaultIssuePrintSetting(Company company, User user, int issueTypeKey, String chttp) throws ServerException {
    CtuResourceBundle rb = user.getResourceBundle();
    MarsModule marsModule = this.getModule(company);
    // The attribute order from the module fixes the row order of the generated table.
    List<CommonAttributeDef> attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();

    MarsAttribute marsAttribute = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey);
    MarsBia marsBiaField = marsAttribute.getMarsBia();
    // 処理モード
    IssueType issueType = getIssueType(issueTypeKey);

    // The resource bundle must be set on the MarsBia before getBiaName is called below, so that
    // field names come out in the user's language.
    marsBiaField.setResourceBundle(rb);

    StringBuilder defaultTable = new StringBuilder("<table style=\"border-collapse: collapse; width: 100%;\" border=\"1\"><tbody>");

    for (CommonAttributeDef attribute : attributes) {
      int fieldCategory = attribute.getCategory();

      // Category 1 attributes are cast to MarsBiaDef and category 3 to MarsUdaDef; attributes of
      // other categories, or not shown in the detail view, produce no cell.
      if (fieldCategory == 1) {
        MarsBiaDef marsBiaDef = (MarsBiaDef) attribute;
        if (!marsBiaDef.isInDetailView()) {
          continue;
        }

        String fieldName = marsBiaField.getBiaName(issueTypeKey, marsBiaDef.getRefNo());
        String fieldType = String.valueOf(marsBiaDef.getBiaType());
        String refNo = String.valueOf(marsBiaDef.getRefNo());

        // Attribute 6027 is rendered with field type 2 instead of its own; an attribute whose BIA
        // ref number is 6014 is omitted.
        if (marsBiaDef.getRefNo() == 6027) {
          fieldType = String.valueOf(2);
        } else if (marsBiaDef.getBiaRefNo() == 6014) {
          continue;
        }

        // Attribute 6018 expands according to the issue type's processing mode: seven labelled
        // cells in process mode, one cell with the "_S" suffix in status mode, and nothing in any
        // other mode.
        if (marsBiaDef.getRefNo() == 6018) {
          if (issueType.isIssueProcessingModeProcess()) {
            fieldName = rb.getString("wm.label.mars.flow");
            refNo += "_P_flow";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.find_task_status");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_find_task_status";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.now_state_due");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_now_state_due";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.process.executive");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_executive";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.previous_process");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_previous_process";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.previous_process_result");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_previous_process_result";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));

            fieldName = rb.getString("wm.label.previous_process_executed_date");
            refNo = String.valueOf(marsBiaDef.getRefNo()) + "_P_previous_process_executed_date";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));
          } else if (issueType.isIssueProcessingModeStatus()) {
            fieldName = rb.getString("wm.label.find_task_status");
            refNo += "_S";
            defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));
          }
        } else {
          defaultTable.append(this.setTdContent("bia", fieldName, fieldType, refNo, ""));
        }
      } else if (fieldCategory == 3) {
        MarsUdaDef marsUdaDef = (MarsUdaDef) attribute;
        if (!marsUdaDef.isInDetailView()) {
          continue;
        }

        String fieldName = marsUdaDef.getUdaName();
        String fieldType = String.valueOf(marsUdaDef.getUdaType());
        String refNo = String.valueOf(marsUdaDef.getRefNo());

        // UDA cells get a "UDA_" prefix on the ref number, so UDA 3 becomes "UDA_3". Only UDA
        // cells receive chttp.
        defaultTable.append(this.setTdContent("uda", fieldName, fieldType, "UDA_" + refNo, chttp));
      }
    }

    defaultTable.append("</tbody></table>");

    return defaultTable.toString();
  }

  /**
   * 案件デフォルト印刷設定を生成する
   *
   * @param company      会社
   * @param user         ユーザ
   * @param issueTypeKey 案件種別
   * @return 案件デフォルト印刷設定
   */
  @Override
  public String generateProcessSubstitutionIssuePrintSetting(Company company, User user, int issueTypeKey) throws ServerException {
    CtuResourceBundle rb = user.getResourceBundle();
    StringBuilder html = new StringBuilder("<div class=\"issue-print\">");

    html.append("<div style=\"text-align: center\">")
            .append(rb.getString("wm.label.issue_type.process_substitution.default_print_title"))
            .append("</div>");


    MarsModule marsModule = this.getModule(company);
    List<CommonAttributeDef> attributes = marsModule.getMarsAttributeByIssueTypeKey(issueTypeKey).getAllAttributeOrder();
    // The three arrays are parallel: index i pairs a ref number with a title and a tag name. All
    // three must keep the same length and order.
    int[] attributeRefNo = new int[]{6006, 6005, 6000, 0, 6007, 6016};
    String[] titles = new String[]{
            rb.getString("wm.label.issue_type.process_substitution.created_at"),
            rb.getString("wm.label.issue_type.process_substitution.priority"),
            rb.getString("wm.label.issue_type.process_substitution.summary"),
            rb.getString("wm.label.issue_type.process_substitution.description"),
            rb.getString("wm.label.issue_type.process_substitution.created_by"),
            rb.getString("wm.label.issue_type.process_substitution.message")
    };
    String[] tagNames = new String[]{
            rb.getString("wm.label.mars.bia_6006"),
            rb.getString("wm.label.mars.bia_6005"),
            rb.getString("wm.label.mars.bia_6000"),
            rb.getString("wm.label.issue_type.process_substitution.description"),
            rb.getString("wm.label.mars.bia_6007"),
            rb.getString("wm.label.mars.bia_6016")
    };

    for (int i = 0; i < titles.length; i++) {
      int refNo = attributeRefNo[i];
      String title = titles[i];
      String tagName = tagNames[i];

      // Uses the first attribute of the issue type with that ref number; if there is none, the row
      // is left out of the output entirely.
      Optional<CommonAttributeDef> attr = attributes.stream().filter(a -> a.getRefNo() == refNo).findFirst();

      attr.ifPresent(item -> {
        // Category 1 is marked "bia"; every other category is marked "uda".
        String categoryType = item.getCategory() == 1 ? "bia" : "uda";
        String dataAttr = "style=\"white-space: pre-wrap; display: unset; word-break: break-word;\" data-setValue=\"0\" data-type=\"content\" "
                + "data-fieldname=\"" + tagName + "\" data-fieldtype=\"" + categoryType + "\" data-fieldcoltype=\"" + item.getType() + "\" "
                + " data-refno=\"" + item.getRefNo() + "\"";

        // Each row gets an id from makePrintSettingDomId(10), and its value span holds the
        // placeholder "{tagName}" together with data attributes carrying the field name, kind,
        // column type and ref number.
        String id = makePrintSettingDomId(10);
        html.append("<div>")
                .append("<span>")
                .append(title)
                .append(":")
                .append("</span>")
                .append("&nbsp;&nbsp;")
                .append(String.format("<span id=\"%s\" %s>", id, dataAttr))
                .append(String.format("{%s}", tagName))
                .append("</span>")
                .append("</div>");
      });
    }
    // Closes the outer issue-print div opened at the start, after the title and all found rows.
    html.append("</div>");

    return html.toString();
  }

}
