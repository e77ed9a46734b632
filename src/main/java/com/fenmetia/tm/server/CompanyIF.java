package com.fenmetia.tm.server;

import com.fenmetia.framework.common.CacheManager;
import com.fenmetia.framework.common.CtuDate;
import com.fenmetia.framework.common.CtuResourceBundle;
import com.fenmetia.framework.common.InvalidParameterServerException;
import com.fenmetia.framework.common.ServerException;
import com.fenmetia.framework.common.ValidationException;
import com.fenmetia.framework.license.LicenseKey;
import com.fenmetia.framework.servlet.FormSetting;
import com.fenmetia.framework.servlet.HttpLanguage;
import com.fenmetia.tm.data.BulletinBoard;
import com.fenmetia.tm.data.Company;
import com.fenmetia.tm.data.CompanyBrief;
import com.fenmetia.tm.data.Domain;
import com.fenmetia.tm.data.User;

import java.io.File;
import java.util.List;
import java.util.Optional;

public interface CompanyIF extends IFServer, CacheManager<String, Company> {

	// ------- cache methods --------
    
    /**
     * 清空缓存
     */
    public void removeAllCachedCompanies();
    
    /**
     * 清空指定公司缓存
     */
    public void removeCachedCompany(String domainID, String companyID);
    
    // ------- basic query methods -------
    
    /**
     * 查找公司(每次调用都会克隆一份公司数据，不要轻易调用)
     * @param domainID
     * @param companyID
     * @return
     */
    public Company findCompany(String domainID, String companyID);
    
    /**
     * 查找公司(每次调用都会克隆一份公司数据，不要轻易调用)
     * @param companyID
     * @return
     */
    public Company findCompany(int companyID);
    
    /**
     * 查找公司
     * @param companyID
     * @param cloneIt whether to clone the result company object
     * @return
     */
    public Company findCompany(int companyID, boolean cloneIt);
    
    /**
     * 根据公司id查找公司(登录时只给公司id)
     * @param companyID
     * @return the company, or null when there is no company with this ID
     */
    public Company findCompanyByCompanyID(String companyID);

    /**
     * 根据域id和名称查找公司
     * @param domainID
     * @param companyName
     * @return
     */
    public Company findCompanyByName(String domainID, String companyName);
    
    /**
     * 查找指定域的指定公司名称的id
     * @param domainID
     * @param companyName 
     * @return
     */
    public String findCompanyIDByName(String domainID,String companyName);
    
    /**
     * 加载指定域的所有公司简要数据
     * @param domainID
     * @return
     */
    public List<CompanyBrief> loadCompanyBriefsByDomainID(String domainID);
    
    /**
     * 加载公司简要数据
     * @param companyOID
     * @return
     */
    public CompanyBrief getCompanyBrief(int companyOID);
    
    /**
     * 加载指定域的所有活跃公司简要数据
     * @param domainID
     * @return
     */
    public List<CompanyBrief> loadActiveCompanyBriefsByDomainID(String domainID);
    
    /**
     * 加载指定域的所有公司id
     * @param domainID
     * @return
     */
    public List<String> loadCompanyIDsByDomainID(String domainID);
    
    // ------- framework methods --------
    
    /**
     * 获取单公司域的域的公司
     * @param domain
     * @param licenseKey
     * @return company
     */
    public Company getCompanyFromSingleCompanyDomain(Domain domain, String licenseKey);
    
    /**
     * 获取单公司域, 同时公司状态为激活的域的公司
     * @param domain
     * @return company
     */
    public Company getCompanyFromSingleActiveCompanyDomain(Domain domain);
    
    /**
     * 作为新公司添加到域中
     * @param domain
     * @param fs
     * @return company key
     */
    public int createCompany(Domain domain, FormSetting<?> fs);
    
    /**
     * 验证公司表单设置
     * @param domain
     * @param fs
     * @param origComp
     * @throws ValidationException
     */
    public void validateCompanySetting(Domain domain, FormSetting<?> fs, Company origComp) throws ValidationException;
    
    /**
     * 创建一个新的公司用于演示
     * @param domain
     * @param lic
     * @return company key
     */
    public int createCompany(Domain domain, LicenseKey lic) throws ServerException;
    
    /**
     * 用给定的授权密钥更新公司
     * @param company
     * @param lic
     */
    public void updateCompany(Company company, LicenseKey lic);
    
    /**
     * 更新公司管理员信息
     * @param domain
     * @param company
     * @param fs
     */
    public void updateCompanyAdminData(Domain domain, Company company, FormSetting<?> fs);
    
    /**
     * 更新公司页眉
     * @param company
     * @param fs
     */
    public void updateCompanyHeader(Company company, FormSetting<?> fs);
    /**
     * 修改页脚
     * @param company
     * @param fs
     * @param res
     * @throws ValidationException
     */
    public void updateBottomClaim(Company company, FormSetting<?> fs, CtuResourceBundle res) throws ValidationException;
    
    /**
     * 设置上传的管理员图片
     * @param company
     * @param file
     * @param fileName
     * @param contentType
     * @throws ServerException
     * @throws ValidationException 
     */
    public void setUploadedAdminPic(Company company, File file, String fileName, String contentType) throws ServerException, ValidationException;
    
    /**
     * 设置公司logo (DEL if filename is null or empty)
     * @param company
     * @param file
     * @param fileName
     * @throws ServerException
     * @throws ValidationException 
     */
    public void setCompanyLogo(Company company, File file, String fileName) throws ServerException, ValidationException;
    
    /**
     * 删除公司logo
     */
    public void removeLogo(Company company);
    
    /**
     * 获取公司文件夹(公司logo)
     * @param company
     * @return
     */
    public String getCompanyBaseDir(Company company);
    
    /**
     * 取项目文件夹
     * @param company
     * @param projectID
     * @return
     */
    public String getProjectDir(Company company, int projectID);
    
    /**
     * 获取项目文档文件夹
     * @param company
     * @param projectID
     * @return
     */
    public String getProjectDocDir(Company company, int projectID);
    
    /**
     * 获取工程照片文件夹
     * @param company
     * @param projectID
     * @return
     */
    public String getProjectPhotoDir(Company company, int projectID);
    /**
     * 获取指定项目施工日志的附件文件夹
     * @param company
     * @param projectID
     * @return
     */
    public String getProjectDailyReportContractDir(Company company, int projectID);

    /**
     * Returns the directory to the photos of a project.
     * The thumbnails will be placed into this directory.
     *
     * @param company    the company
     * @param projectID         the id of the project
     * @return the path to the thumbnails folder
     */
    public String getProjectPhotoThumbnailDir(Company company, int projectID);
    /**
     * Returns the directory to the daily report contracts of a project.
     * The thumbnails will be placed into this directory.
     *
     * @param company    the company
     * @param projectID         the id of the project
     * @return the path to the thumbnails folder
     */
    public String getProjectDailyReportContractThumbnailDir(Company company, int projectID);
    
    /**
     * 获取公司的图片文件夹
     * @param company
     * @return
     */
    public String getCompanyImgDir(Company company);
    /**
     * 获取公司的图片临时文件夹
     * @param company
     * @return
     */
    public String getCompanyImgTempDir(Company company);
    
    /**
     * 获取远程dss图片路径
     * @param ftpServer
     * @param ftpUserId
     * @param ftpPassword
     * @param ftpServerPort
     * @return
     */
    public String getRemoteDssFTPUploadDirPath(String ftpServer, String ftpUserId, String ftpPassword, int ftpServerPort);
    
    /**
     * 获取pdf路径
     * @param company
     * @param projectID
     * @return
     */
    public String getProjectPDFDir(Company company, int projectID);
    
    /**
     * 获取文件夹
     * @param company
     * @return
     */
    public String getProjectPDFTempDir(Company company);
    /**
     * 获取项目xls文件夹
     * @param company
     * @param projectID
     * @return
     */
    public String getProjectXlsDir(Company company, int projectID);
    
    /**
     * 获取资源树excel文件路径
     * @param company
     * @return
     */
    public String getResourceTreeExcelDir(Company company);
    /**
     * 获取文件存储文件夹
     * @param company
     * @return 
     */
    public String getCompanyDocDir(Company company);
    /**
     * 获取组织架构图存储文件夹
     * 
     * @param company
     * @return 
     */
    public String getCompanyChartDir(Company company);
    /**
     * 获取自定义报表存储位置
     * @param company
     * @return
     */
    public String getCompanyDssDir(Company company);
    /**
     * 获取项目团队组织架构图存储文件夹
     * 
     * @param company
     * @param projectID
     * @return 
     */
    public String getProjectChartDir(Company company, int projectID);
    
    /**
     * 获取公告板文件主目录
     * @param company
     * @param board
     * @return
     */
    public String getBulletinBaseDir(Company company, BulletinBoard board);
    
    /**
     * 获取文档基本目录 
     * @param company
     * @return
     */
    public String getDocDeliveryDir(Company company);
    /**
     * 获取工作记录基本目录
     * @param company
     * @return
     */
    public String getDigitalRecordDir(Company company);
    
    /**
     * 获取公告板文件存储文件夹
     * @param company
     * @param board
     * @return
     */
    public String getBulletinFileDir(Company company, BulletinBoard board);
    /**
     * 获取文档文件目录
     * @param company
     * @return
     */
    public String getDocDeliveryFileDir(Company company);
    
    /**
     * 获取MARS 相关的文件存放目录
     * @param company
     * @return 
     */
    public String getCompanyMarsDir(Company company);
    
    /**
     * 获取任务关闭照片/附件存放目录 
     * @param company
     * @param issueID
     * @return 
     */
    public String getCompanyIssueSignatureDir(Company company, int issueID);
    
    /**
     * 获取任务-问题照片/附件存放目录 
     * @param company
     * @param issueID
     * @return 
     */
    public String getCompanyIssueImageDir(Company company, int issueID);
    /**
     * 取公司Mars文件所在的目录
     * @param company
     * @return
     */
    public String getCompanyMarsFileDir(Company company);
    /**
     * 获取公司附件目录
     * @param company
     * @return
     */
    public String getCompanyAttachmentDir(Company company);
    /**
     * 创建公司mars文件路径
     * @param company
     * @param marsId
     * @return 
     */
    public String makeCompanyMarsFilePath(Company company, int marsId);
    /**
     * 创建公司issue excel文件路径 
     * @param company
     * @param fileName 不包含.xls etc
     * @return
     */
    public String makeCompanyIssueExcelFilePath(Company company, String fileName);
    /**
     * 取TaskFlow excel输出路径 
     * @param company
     * @param fileName
     * @return
     */
    public String makeCompanyTaskFlowReportExcelFilePath(Company company, String fileName);
    /**
     * 取公司系统转租目录
     * @param company
     * @return
     */
    public String getCompanySpDir(Company company);
    /**
     * 取项目系统转租目录
     * @param company
     * @param projID
     * @return
     */
    public String getProjSpDir(Company company, int projID);
    /**
     * 取公司系统转租文件路径
     * @param company
     * @param spID
     * @return
     */
    public String makeCompanySpPath(Company company, int spID);
    /**
     * 取项目系统转租文件路径
     * @param company
     * @param projID
     * @param spID
     * @return
     */
    public String makeProjSpPath(Company company, int projID,int spID);
    /**
     * 取转租导出excel文件路径
     * @param company
     * @param fileName
     * @return
     */
    public String makeSpExcelFilePath(Company company, String fileName);
    /**
     * 取公告板附件路径
     * @param company
     * @param board
     * @param fileID
     * @return
     */
    public String makeBulletinFilePath(Company company, BulletinBoard board,int fileID);
    
    /**
     * 搜索目录
     * @param company
     * @return an existent folder
     */
    public String getSearchDir(Company company);
    /**
     * 日程安排目录
     * @param company
     * @return an existent folder
     */
    public String getScheduleDir(Company company);
    /**
     * 日程安排附件目录
     * @param company
     * @return an existent folder
     */
    public String getScheduleDocDir(Company company);
    /**
     * 生成文档文件路径
     * @param company
     * @param projectID
     * @param fileID
     * @return
     */
    public String makeDocFilePath(Company company, int projectID, int fileID);
    
    /**
     * 生成EXCEL导出文件路径
     * @param company
     * @param projectID
     * @param fileName
     * @return
     */
    public String makeExcelFilePath(Company company, int projectID, String fileName);
    
    /**
     * 生成关键节点报表EXCEL导出文件路径
     * @param company
     * @param fileName
     * @return
     */
    public String makeObsExcelFilePath(Company company, String fileName);

    /**
     * 生成关键资源报表EXCEL导出文件路径
     * @param company
     * @param fileName
     * @return
     */
    public String makeHrbsExcelFilePath(Company company, String fileName);
    
    /**
     * 生成资源表EXCEL导出文件路径
     * @param company
     * @param fileName
     * @return
     */
    public String makeResourceExcelFilePath(Company company, String fileName);
    
    
    /**
     * 生成日程安排附件文件路径
     * @param company
     * @param docID
     * @return
     */
    public String makeScheduleDocDir(Company company, int docID);
    
    /**
     * 生成临时文件目录（可能不存在）
     * @param company
     * @return an absolute path name
     */
    public String getTmpDir(Company company);

    /**
     * 获取临时文件目录（必须存在）
     * @param company
     * @return an absolute path name
     */
    public String getTmpFilePath(Company company);

    /**
     * Returns the path of a resource file.
     *
     * @param resourceName the name of the resource file, e.g. "merlin_02.jpg"
     *
     * @return the absolute path of the requested system resource file
     */
    public String getSystemReportResourcePath(String resourceName);

    /**
     * Returns the path of a project report.
     *
     * @param company
     * @param projID        the id of the project
     * @return the absolute path to the project report (without extension)
     */
    public String getProjectReportDir(Company company, int projID);

    /**
     * 取公司报告路径
     * @param company
     * @return an absolute path name
     */
    public String getCompanyReportDir(Company company);
    /**
     * 取签名记录文件夹
     * @param company
     * @return an absolute path name
     */
    public String getCompanySignatureRecordDir(Company company);
    
    /**
     *  获取当日 
     * @param company
     * @return DAY 
     */
    public CtuDate getToday(Company company);
    
    /**
     * 获取插件存放目录
     * @param company
     * @return
     */
    public String getPluginPath(Company company);
    
    /**
     * 返回默认语言
     * @param httpLanguage
     * @param lic
     * @param domain
     * @param company
     * @param userOID 可以为0，否则必须属于company
     * @return 
     */
    public HttpLanguage getDefaultLang(HttpLanguage httpLanguage, LicenseKey lic, Domain domain, Company company, int userOID);
    
    /**
     * 根据表单上的资源设置更新每日工作时长信息
     * @param company
     * @param user
     * @param fs
     * @throws ValidationException
     */
    public void setWorkHoursPerDay(Company company, User user, FormSetting fs) throws ValidationException;

    /**
     * 更新借用用户账户数量
     * @param company
     * @param newValue
     * @throws InvalidParameterServerException if newValue is less than the value in database
     */
    public void updateBorrowedUserAccounts(Company company, int newValue);
    
    /**
     * 更新资源提前变更提示设置
     * @param company
     * @param fs
     */
    public void updateMarsRemainingDaysEnabledFlag(Company company, FormSetting<?> fs);
    
    /**
     * 更新剩余天数
     * @param company
     * @param remainedDays
     * @param orgId 0 means all organizations
     */
    public void updateMarsRemainingDaysSetting(Company company, int remainedDays, int orgId);
    
    /**
     * 验证公司信息的变更
     * @param domainID
     * @param fs
     * @param ve
     */
    public Company validateCompanyInfo(String domainID, FormSetting fs, ValidationException ve) throws ServerException, InvalidParameterServerException, ValidationException; 
    
    /**
     * 更新公司会议提醒设置
     * @param company
     * @param meetingAlarmWhen
     * @return
     */
    public int updateMeetingAlarmWhen(Company company, String meetingAlarmWhen);

    /**
     * 获取公司图标1
     * @param companyOID
     * @return
     */
    public String getCompanyIcon1(int companyOID);
    
    /**
     * 更新公司图标1
     * @param company
     * @param pathOfIcon
     */
    public void setCompanyIcon1(Company company, String pathOfIcon);
    
    /**
     * 获取公司图标2
     * @param companyOID
     * @return
     */
    public String getCompanyIcon2(int companyOID);

    /**
     * 更新公司图标2
     * @param company
     * @param pathOfIcon
     */
    public void setCompanyIcon2(Company company, String pathOfIcon);

    /**
     * 获取公司图标3
     * @param companyOID
     * @return
     */
    public String getCompanyIcon3(int companyOID);

    /**
     * 更新公司图标3
     * @param company
     * @param pathOfIcon
     */
    public void setCompanyIcon3(Company company, String pathOfIcon);
    
    /**
     * 设置公司的上传图标
     * @param company
     * @param file the uploaded file
     * @param ext extension (e.g. .jpg)
     * @param pathOfIcon
     * @throws ValidationException
     * @throws ServerException
     */
    public void setUploadedIconPicture(Company company, File file, String ext, String pathOfIcon) throws ValidationException, ServerException;

    /**
     * 更新评标机制
     * @param domainOID
     * @param companyOID
     * @param gradingMechanism
     */
    public void updateDocDeliveryExchangeGradingMechanism(String domainOID, String companyOID, String gradingMechanism);
    
    /**
     * 加载公司评标机制
     * @param company
     * @return
     */
    public Optional<String> loadDocDeliveryExchangeGradingMechanismByCompany(Company company);
    
    /**
     * 获取公司会议附件目录
     * @param company
     */
    public String getCompanyMeetingAttachmentDir(Company company);
    
    /**
     * 设置公用模块
     * @param domainOID
     * @param companyOID
     * @param moduleOID
     * @param userOID
     * @param display: 1: display; 0: hidden
     */
    public void updateMultiModuleSetting(String domainOID, String companyOID, int moduleOID, int userOID, String display);
    
    /**
     * 更新公司密码安全设置
     * @param domainOID
     * @param companyOID
     * @param invaildAttempts
     * @param timeout
     */
    public void updatePasswordAndTwoFactorSettings(String domainOID, String companyOID, int invaildAttempts, int timeout);

}
