/*
 * Fills the static message fields of ErrorMessages with Simplified Chinese texts, one assignment
 * per error kind: first the transfer errors that two texts attribute to the CURL library, then
 * URL, connection and MDM registration messages. It writes the same fields the English init
 * writes, so whichever of the two runs later decides the language of each of those messages. The
 * method reads nothing and returns nothing. Its only effect is on that shared static state, so a
 * text read before the call is whatever the field held then.
 */
package com.garsadex.vpn.client.service.https;

class ChineseErrorMessages {
    public static void init() {
        // ErrorCode holds the words for "error code", a label rather than an error text. Each
        // trailing $NON-NLS-1$ marker tells Eclipse's externalized-string check to ignore that
        // literal, so it is not reported as a string needing translation.
        ErrorMessages.ErrorCode           = "错误码"; //$NON-NLS-1$

        ErrorMessages.NoError             = "正确"; //$NON-NLS-1$
        ErrorMessages.UnsupportedProtocol = "不支持的协议类型"; //$NON-NLS-1$
        ErrorMessages.InitFailed          = "初始化失败"; //$NON-NLS-1$
        ErrorMessages.UrlFormatError      = "URL格式错误或缺少URL"; //$NON-NLS-1$
        // Reads "the requested protocol or parameter is not defined", which is narrower than the
        // English text; that one also speaks of a build-time decision.
        ErrorMessages.FeatureNotBuilt     = "当前请求的协议或参数未定义"; //$NON-NLS-1$
        ErrorMessages.ProxyResolveFailed  = "无法解析代理名称, 请检查DNS配置"; //$NON-NLS-1$
        ErrorMessages.HostResolveFailed   = "无法解析主机名, 请检查DNS配置"; //$NON-NLS-1$
        ErrorMessages.ConnectFailed       = "无法连接到服务器"; //$NON-NLS-1$
        ErrorMessages.WeirdReply          = "收到无法解析的回复数据, 请联系管理员"; //$NON-NLS-1$
        ErrorMessages.AccessDenied        = "拒绝访问, 请联系管理员"; //$NON-NLS-1$
        // FTP, LDAP and TFTP entries keep their protocol prefix in Chinese as in English, so the
        // translated text still names the protocol that failed.
        ErrorMessages.FtpDataConnectFailed  = "FTP: 连接服务器失败,无法连接到数据端口"; //$NON-NLS-1$
        ErrorMessages.FtpAcceptTimeout      = "FTP: 连接服务器超时"; //$NON-NLS-1$
        ErrorMessages.FtpPretRejected       = "FTP: 服务器不接受PRET命令"; //$NON-NLS-1$
        ErrorMessages.FtpUnknownPass        = "FTP: 未知的PASS回复"; //$NON-NLS-1$
        ErrorMessages.FtpUnknownPasv        = "FTP: 未知的PASV回复"; //$NON-NLS-1$
        ErrorMessages.FtpUnknown227         = "FTP: 未知的227响应格式"; //$NON-NLS-1$
        ErrorMessages.FtpPasvHostNotFound   = "FTP: 无法在PASV响应中找到主机"; //$NON-NLS-1$
        ErrorMessages.Http2FramingError     = "HTTP2框架层出错"; //$NON-NLS-1$
        ErrorMessages.FtpSetTypeFailed      = "FTP: 无法设置文件类型"; //$NON-NLS-1$
        ErrorMessages.PartialFile           = "部分文件被转移"; //$NON-NLS-1$
        ErrorMessages.FtpRetrFailed         = "FTP: 无法检索指定的文件"; //$NON-NLS-1$
        ErrorMessages.QuoteError            = "Quote命令返回错误"; //$NON-NLS-1$
        ErrorMessages.HttpResponseError     = "网络请求响应码错误"; //$NON-NLS-1$
        // Asks the user to check disk space, advice the English text does not give; that text
        // mentions disk or application instead.
        ErrorMessages.WriteFileFailed       = "写入文件失败, 请检查磁盘空间"; //$NON-NLS-1$
        ErrorMessages.UploadFailed          = "上传文件失败"; //$NON-NLS-1$
        // Adds a request to check read and write permission, beyond the English wording.
        ErrorMessages.ReadLocalFileFailed   = "打开读取文件失败,请检查是否拥有读写权限"; //$NON-NLS-1$
        ErrorMessages.OutOfMemory           = "执行失败,内存可能不足"; //$NON-NLS-1$
        // Speaks of a network connection timeout and asks the user to retry later; the English
        // text only says a timeout was reached.
        ErrorMessages.Timeout               = "网络连接超时, 请稍后重试"; //$NON-NLS-1$
        ErrorMessages.FtpPortFailed         = "FTP: 执行PORT命令失败"; //$NON-NLS-1$
        ErrorMessages.FtpRestFailed         = "FTP: 执行REST命令失败"; //$NON-NLS-1$
        ErrorMessages.RangeNotDelivered     = "服务器未提供请求的范围"; //$NON-NLS-1$
        ErrorMessages.PostSetupError        = "设置POST请求时出现内部问题"; //$NON-NLS-1$
        ErrorMessages.SslConnectError       = "SSL连接失败"; //$NON-NLS-1$
        // Adds a request to try again, which the English text lacks.
        ErrorMessages.ResumeFailed          = "无法恢复下载, 请重试"; //$NON-NLS-1$
        ErrorMessages.FileReadFailed        = "无法读取到文件资源"; //$NON-NLS-1$
        ErrorMessages.LdapBindFailed        = "LDAP: 无法绑定"; //$NON-NLS-1$
        ErrorMessages.LdapSearchFailed      = "LDAP: 查找失败"; //$NON-NLS-1$
        // This and the UnknownOption text name the CURL library explicitly, in line with the
        // English texts that name libcurl.
        ErrorMessages.FunctionNotFound      = "CURL库未找到该功能"; //$NON-NLS-1$
        ErrorMessages.AbortedByCallback     = "该操作被应用程序回调中止"; //$NON-NLS-1$
        ErrorMessages.BadArgument           = "无效的参数"; //$NON-NLS-1$
        ErrorMessages.LocalBindFailed       = "无法绑定本地连接端"; //$NON-NLS-1$
        ErrorMessages.TooManyRedirects      = "重定向次数达到最大值"; //$NON-NLS-1$
        ErrorMessages.UnknownOption         = "给CURL库传递了未知选项"; //$NON-NLS-1$
        ErrorMessages.MalformedTelnetOption = "telnet选项的格式错误"; //$NON-NLS-1$
        // This text and the two certificate texts below ask the user to check whether the
        // connection is being intercepted or the certificate is invalid, wording absent from the
        // English versions.
        ErrorMessages.SslPeerCertInvalid    = "SSL证书或SSH远程密钥不正确, 请检查是否存在中间人攻击或证书是否有效"; //$NON-NLS-1$
        ErrorMessages.EmptyReply            = "服务器没有返回任何内容"; //$NON-NLS-1$
        ErrorMessages.SslEngineNotFound     = "SSL加密引擎找不到"; //$NON-NLS-1$
        ErrorMessages.SslEngineSetDefaultFailed = "无法设置默认的将SSL加密引擎"; //$NON-NLS-1$
        ErrorMessages.SslEngineInitFailed   = "无法初始化SSL加密引擎"; //$NON-NLS-1$
        ErrorMessages.SendFailed            = "发送数据失败"; //$NON-NLS-1$
        ErrorMessages.ReceiveFailed         = "接收数据失败"; //$NON-NLS-1$
        // Adds a request to contact the administrator.
        ErrorMessages.LocalCertProblem      = "本地SSL证书出现问题, 请联系管理员"; //$NON-NLS-1$
        ErrorMessages.SslCipherFailed       = "无法使用指定的SSL加密套件"; //$NON-NLS-1$
        ErrorMessages.PeerCertAuthFailed    = "SSL证书校验出错, 请检查是否存在中间人攻击或服务端证书是否有效"; //$NON-NLS-1$
        ErrorMessages.CaCertProblem         = "CA证书出现问题, 请检查是否存在中间人攻击或证书是否有效"; //$NON-NLS-1$
        ErrorMessages.BadEncoding           = "无法识别的错误或传输编码有误"; //$NON-NLS-1$
        ErrorMessages.InvalidLdapUrl        = "无效的LDAP地址"; //$NON-NLS-1$
        ErrorMessages.MaxFileSizeExceeded   = "超过文件大小"; //$NON-NLS-1$
        ErrorMessages.SslLevelFailed        = "请求SSL级别失败"; //$NON-NLS-1$
        ErrorMessages.SslShutdownFailed     = "关闭SSL连接失败"; //$NON-NLS-1$
        ErrorMessages.CrlLoadFailed         = "加载CRL文件失败, 请检查格式是否正确或路径是否正确或是否可以访问"; //$NON-NLS-1$
        ErrorMessages.IssuerCheckFailed     = "SSL证书的颁发者检查失败"; //$NON-NLS-1$
        ErrorMessages.RewindFailed          = "发送数据失败"; //$NON-NLS-1$
        ErrorMessages.LoginDenied           = "登录被拒绝"; //$NON-NLS-1$
        ErrorMessages.TftpFileNotFound      = "TFTP: 文件不存在"; //$NON-NLS-1$
        ErrorMessages.TftpAccessViolation   = "TFTP: 访问冲突"; //$NON-NLS-1$
        // Says the remote disk is full or over its allocation; the English text does not say which
        // side.
        ErrorMessages.DiskFull              = "远端磁盘已满或超出分配"; //$NON-NLS-1$
        ErrorMessages.TftpIllegalOperation  = "TFTP: 非法操作"; //$NON-NLS-1$
        ErrorMessages.TftpUnknownId         = "TFTP: 未知的传输ID"; //$NON-NLS-1$
        ErrorMessages.RemoteFileExists      = "远端文件已存在"; //$NON-NLS-1$
        ErrorMessages.TftpNoSuchUser        = "TFTP: 该用户不存在"; //$NON-NLS-1$
        ErrorMessages.ConversionFailed      = "转换失败"; //$NON-NLS-1$
        ErrorMessages.CallbackNotRegistered = "调用者必须注册相关回调选项"; //$NON-NLS-1$
        ErrorMessages.RemoteFileNotFound    = "远端文件不存在"; //$NON-NLS-1$
        ErrorMessages.SshError              = "SSH错误"; //$NON-NLS-1$
        ErrorMessages.SocketNotReady        = "Socket还未准备发送或接收数据"; //$NON-NLS-1$
        ErrorMessages.RtspCseqMismatch      = "RTSP CSeq不匹配或无效CSeq"; //$NON-NLS-1$
        ErrorMessages.RtspSessionError      = "RTSP遇到session错误"; //$NON-NLS-1$
        ErrorMessages.FtpListParseFailed    = "无法解析FTP文件列表"; //$NON-NLS-1$
        ErrorMessages.ChunkCallbackFailed   = "块回调失败"; //$NON-NLS-1$
        ErrorMessages.ConnectionLimitReached = "达到最大连接限制"; //$NON-NLS-1$
        ErrorMessages.PinnedKeyMismatch      = "SSL公钥与固定公钥不匹配"; //$NON-NLS-1$
        ErrorMessages.CertStatusFailed       = "SSL服务器证书状态验证失败"; //$NON-NLS-1$
        ErrorMessages.Http2StreamError       = "HTTP2框架层中的流错误"; //$NON-NLS-1$
        // Reserved1 to Reserved10 get placeholder texts with no words, the same as in the English
        // init.
        ErrorMessages.Reserved1              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved2              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved3              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved4              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved5              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved6              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved7              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved8              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved9              = ""; //$NON-NLS-1$
        ErrorMessages.Reserved10             = ""; //$NON-NLS-1$

        ErrorMessages.UnknownError           = "未知错误"; //$NON-NLS-1$

        /*
         * extra errors defined by ourself.
         */
        ErrorMessages.UrlEmpty               = "URL错误"; //$NON-NLS-1$
        ErrorMessages.InvalidHttpType        = "无效的Http请求类型"; //$NON-NLS-1$
        ErrorMessages.ConnectionFail         = "连接失败"; //$NON-NLS-1$

        // MDM registration entries start here; MdmRegisterOk and MdmPermissionRequest describe a
        // success and a permission step, so not every field in this table is an error.
        ErrorMessages.MdmRegisterOk          = "MDM注册成功"; //$NON-NLS-1$
        ErrorMessages.MdmPermissionRequest   = "MDM需要请求设备管理权限"; //$NON-NLS-1$
        // Says registration failed because the maximum number of licences was exceeded.
        ErrorMessages.MdmNoLicense           = "移动设备管理注册失败，超过了最大授权数。"; //$NON-NLS-1$
        ErrorMessages.MdmPullPolicyFailed    = "MDM注册拉取全局策略失败"; //$NON-NLS-1$
        // Speaks of wrong registration data returned by the server, where the English text says
        // configuration error.
        ErrorMessages.MdmConfigError         = "服务器返回的注册数据错误, 请联系管理员"; //$NON-NLS-1$
        // Asks the user to check whether reading the device ID is allowed, whereas the English
        // text says to contact the administrator.
        ErrorMessages.DeviceIdFailed         = "获取设备ID失败, 请检查是否允许获取设备ID"; //$NON-NLS-1$
        ErrorMessages.UqidEmpty              = "MDM注册ID为空, 请联系管理员"; //$NON-NLS-1$
        ErrorMessages.MdmParseConfigFailed   = "解析MDM注册配置失败, 请联系管理员"; //$NON-NLS-1$
        ErrorMessages.MdmGetConfigFailed     = "获取MDM配置失败, 请重试"; //$NON-NLS-1$
        ErrorMessages.CheckInUrlFailed       = "获取检查授权地址失败, 请联系管理员"; //$NON-NLS-1$
        // Spells out that the uqid sent by the server differs from the local one.
        ErrorMessages.UqidMismatch           = "服务端下发的uqid和本地的不一致"; //$NON-NLS-1$
    }
}
