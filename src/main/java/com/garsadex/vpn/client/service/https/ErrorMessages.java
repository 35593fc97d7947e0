package com.garsadex.vpn.client.service.https;

import java.util.Locale;

/**
 * Texts of the CurlError codes. The fields are filled once, at class load, by ChineseErrorMessages
 * or EnglishErrorMessages according to the default locale.
 */
public class ErrorMessages {
    public static String ErrorCode;
    public static String NoError;
    public static String UnsupportedProtocol;
    public static String InitFailed;
    public static String UrlFormatError;
    public static String FeatureNotBuilt;
    public static String ProxyResolveFailed;
    public static String HostResolveFailed;
    public static String ConnectFailed;
    public static String WeirdReply;
    public static String AccessDenied;
    public static String FtpDataConnectFailed;
    public static String FtpAcceptTimeout;
    public static String FtpPretRejected;
    public static String FtpUnknownPass;
    public static String FtpUnknownPasv;
    public static String FtpUnknown227;
    public static String FtpPasvHostNotFound;
    public static String Http2FramingError;
    public static String FtpSetTypeFailed;
    public static String PartialFile;
    public static String FtpRetrFailed;
    public static String QuoteError;
    public static String HttpResponseError;
    public static String WriteFileFailed;
    public static String UploadFailed;
    public static String ReadLocalFileFailed;
    public static String OutOfMemory;
    public static String Timeout;
    public static String FtpPortFailed;
    public static String FtpRestFailed;
    public static String RangeNotDelivered;
    public static String PostSetupError;
    public static String SslConnectError;
    public static String ResumeFailed;
    public static String FileReadFailed;
    public static String LdapBindFailed;
    public static String LdapSearchFailed;
    public static String FunctionNotFound;
    public static String AbortedByCallback;
    public static String BadArgument;
    public static String LocalBindFailed;
    public static String TooManyRedirects;
    public static String UnknownOption;
    public static String MalformedTelnetOption;
    public static String SslPeerCertInvalid;
    public static String EmptyReply;
    public static String SslEngineNotFound;
    public static String SslEngineSetDefaultFailed;
    public static String SslEngineInitFailed;
    public static String SendFailed;
    public static String ReceiveFailed;
    public static String LocalCertProblem;
    public static String SslCipherFailed;
    public static String PeerCertAuthFailed;
    public static String CaCertProblem;
    public static String BadEncoding;
    public static String InvalidLdapUrl;
    public static String MaxFileSizeExceeded;
    public static String SslLevelFailed;
    public static String SslShutdownFailed;
    public static String CrlLoadFailed;
    public static String IssuerCheckFailed;
    public static String RewindFailed;
    public static String LoginDenied;
    public static String TftpFileNotFound;
    public static String TftpAccessViolation;
    public static String DiskFull;
    public static String TftpIllegalOperation;
    public static String TftpUnknownId;
    public static String RemoteFileExists;
    public static String TftpNoSuchUser;
    public static String ConversionFailed;
    public static String CallbackNotRegistered;
    public static String RemoteFileNotFound;
    public static String SshError;
    public static String SocketNotReady;
    public static String RtspCseqMismatch;
    public static String RtspSessionError;
    public static String FtpListParseFailed;
    public static String ChunkCallbackFailed;
    public static String ConnectionLimitReached;
    public static String PinnedKeyMismatch;
    public static String CertStatusFailed;
    public static String Http2StreamError;
    public static String Reserved1;
    public static String Reserved2;
    public static String Reserved3;
    public static String Reserved4;
    public static String Reserved5;
    public static String Reserved6;
    public static String Reserved7;
    public static String Reserved8;
    public static String Reserved9;
    public static String Reserved10;
    public static String UnknownError;
    public static String UrlEmpty;
    public static String InvalidHttpType;
    public static String ConnectionFail;
    public static String MdmRegisterOk;
    public static String MdmPermissionRequest;
    public static String MdmNoLicense;
    public static String MdmPullPolicyFailed;
    public static String MdmConfigError;
    public static String DeviceIdFailed;
    public static String UqidEmpty;
    public static String MdmParseConfigFailed;
    public static String MdmGetConfigFailed;
    public static String CheckInUrlFailed;
    public static String UqidMismatch;

    // Chinese texts for any Chinese default locale, English texts otherwise.
    static {
        Locale locale = Locale.getDefault();
        if (locale.equals(Locale.CHINA) || locale.equals(Locale.CHINESE) ||
                locale.getCountry().equals("CN") || locale.getLanguage().equals("zh")) {
            ChineseErrorMessages.init();
        } else {
            EnglishErrorMessages.init();
        }
    }
}
