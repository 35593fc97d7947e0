package com.garsadex.vpn.client.service.https;

/**
 * Result codes of the HTTP layer. Codes below 1000 are libcurl's CURLcode values as the native
 * request returns them; CURLE_NONE and the codes after it are defined by the client itself, the
 * CURLE_MDM_ ones for the MDM registration.
 */
public enum CurlError {
    CURLE_OK(0),
    CURLE_UNSUPPORTED_PROTOCOL(1),
    CURLE_FAILED_INIT(2),
    CURLE_URL_MALFORMAT(3),
    CURLE_NOT_BUILT_IN(4),
    CURLE_COULDNT_RESOLVE_PROXY(5),
    CURLE_COULDNT_RESOLVE_HOST(6),
    CURLE_COULDNT_CONNECT(7),
    CURLE_WEIRD_SERVER_REPLY(8),
    CURLE_REMOTE_ACCESS_DENIED(9),
    CURLE_FTP_ACCEPT_FAILED(10),
    CURLE_FTP_WEIRD_PASS_REPLY(11),
    CURLE_FTP_ACCEPT_TIMEOUT(12),
    CURLE_FTP_WEIRD_PASV_REPLY(13),
    CURLE_FTP_WEIRD_227_FORMAT(14),
    CURLE_FTP_CANT_GET_HOST(15),
    CURLE_HTTP2(16),
    CURLE_FTP_COULDNT_SET_TYPE(17),
    CURLE_PARTIAL_FILE(18),
    CURLE_FTP_COULDNT_RETR_FILE(19),
    CURLE_OBSOLETE20(20),
    CURLE_QUOTE_ERROR(21),
    CURLE_HTTP_RETURNED_ERROR(22),
    CURLE_WRITE_ERROR(23),
    CURLE_OBSOLETE24(24),
    CURLE_UPLOAD_FAILED(25),
    CURLE_READ_ERROR(26),
    CURLE_OUT_OF_MEMORY(27),
    CURLE_OPERATION_TIMEDOUT(28),
    CURLE_OBSOLETE29(29),
    CURLE_FTP_PORT_FAILED(30),
    CURLE_FTP_COULDNT_USE_REST(31),
    CURLE_OBSOLETE32(32),
    CURLE_RANGE_ERROR(33),
    CURLE_HTTP_POST_ERROR(34),
    CURLE_SSL_CONNECT_ERROR(35),
    CURLE_BAD_DOWNLOAD_RESUME(36),
    CURLE_FILE_COULDNT_READ_FILE(37),
    CURLE_LDAP_CANNOT_BIND(38),
    CURLE_LDAP_SEARCH_FAILED(39),
    CURLE_OBSOLETE40(40),
    CURLE_FUNCTION_NOT_FOUND(41),
    CURLE_ABORTED_BY_CALLBACK(42),
    CURLE_BAD_FUNCTION_ARGUMENT(43),
    CURLE_OBSOLETE44(44),
    CURLE_INTERFACE_FAILED(45),
    CURLE_OBSOLETE46(46),
    CURLE_TOO_MANY_REDIRECTS(47),
    CURLE_UNKNOWN_OPTION(48),
    CURLE_TELNET_OPTION_SYNTAX(49),
    CURLE_OBSOLETE50(50),
    CURLE_PEER_FAILED_VERIFICATION(51),
    CURLE_GOT_NOTHING(52),
    CURLE_SSL_ENGINE_NOTFOUND(53),
    CURLE_SSL_ENGINE_SETFAILED(54),
    CURLE_SEND_ERROR(55),
    CURLE_RECV_ERROR(56),
    CURLE_OBSOLETE57(57),
    CURLE_SSL_CERTPROBLEM(58),
    CURLE_SSL_CIPHER(59),
    CURLE_SSL_CACERT(60),
    CURLE_BAD_CONTENT_ENCODING(61),
    CURLE_LDAP_INVALID_URL(62),
    CURLE_FILESIZE_EXCEEDED(63),
    CURLE_USE_SSL_FAILED(64),
    CURLE_SEND_FAIL_REWIND(65),
    CURLE_SSL_ENGINE_INITFAILED(66),
    CURLE_LOGIN_DENIED(67),
    CURLE_TFTP_NOTFOUND(68),
    CURLE_TFTP_PERM(69),
    CURLE_REMOTE_DISK_FULL(70),
    CURLE_TFTP_ILLEGAL(71),
    CURLE_TFTP_UNKNOWNID(72),
    CURLE_REMOTE_FILE_EXISTS(73),
    CURLE_TFTP_NOSUCHUSER(74),
    CURLE_CONV_FAILED(75),
    CURLE_CONV_REQD(76),
    CURLE_SSL_CACERT_BADFILE(77),
    CURLE_REMOTE_FILE_NOT_FOUND(78),
    CURLE_SSH(79),
    CURLE_SSL_SHUTDOWN_FAILED(80),
    CURLE_AGAIN(81),
    CURLE_SSL_CRL_BADFILE(82),
    CURLE_SSL_ISSUER_ERROR(83),
    CURLE_FTP_PRET_FAILED(84),
    CURLE_RTSP_CSEQ_ERROR(85),
    CURLE_RTSP_SESSION_ERROR(86),
    CURLE_FTP_BAD_FILE_LIST(87),
    CURLE_CHUNK_FAILED(88),
    CURLE_NO_CONNECTION_AVAILABLE(89),
    CURLE_SSL_PINNEDPUBKEYNOTMATCH(90),
    CURLE_SSL_INVALIDCERTSTATUS(91),
    CURLE_HTTP2_STREAM(92),
    CURL_LAST(93),
    CURLE_NONE(1000),
    CURLE_URL_EMPTY(1001),
    CURLE_INVALID_HTTP_TYPE(1002),
    CURLE_CONNECTION_FAIL(1003),
    CURLE_MDM_REGISTER_OK(2000),
    CURLE_MDM_REG_NEED_POLICY(2001),
    CURLE_MDM_CHECK_LICENSE_FAIL(2002),
    CURLE_MDM_REG_PULL_POLICY_FAIL(2003),
    CURLE_MDM_REG_CHECK_DATA_ERROR(2004),
    CURLE_MDM_CFG_GET_MOBILEID_FAIL(2005),
    CURLE_MDM_CFG_UQID_NULL(2006),
    CURLE_MDM_CFG_PARSE_CONFIG_FAIL(2007),
    CURLE_MDM_GET_TOKEN_FAIL(2008),
    CURLE_MDM_GET_CHECKIN_URL_FAIL(2009),
    CURLE_MDM_UQIQ_NOT_EQUALS(2010);

    private final int code;

    CurlError(int code) {
        this.code = code;
    }

    /** Returns the numeric code, as sent by the native side or carried by SFException. */
    public int getCode() {
        return code;
    }

    /** Returns the constant of a numeric code, or CURLE_NONE when no constant has that code. */
    public static CurlError fromErrorCode(int code) {
        for (CurlError error : values()) {
            if (error.code == code) {
                return error;
            }
        }
        return CURLE_NONE;
    }

    /** Returns the text of a numeric code in the language chosen by ErrorMessages. */
    public static String describeCode(int code) {
        return describe(fromErrorCode(code));
    }

    /** Returns the text of an error in the language chosen by ErrorMessages. */
    public static String describe(CurlError error) {
        if (error == null) {
            return ErrorMessages.UnknownError;
        }
        switch (CurlErrorSwitchMap.switchMap[error.ordinal()]) {
            case 1:
                return ErrorMessages.NoError;
            case 2:
                return ErrorMessages.UnsupportedProtocol;
            case 3:
                return ErrorMessages.InitFailed;
            case 4:
                return ErrorMessages.UrlFormatError;
            case 5:
                return ErrorMessages.FeatureNotBuilt;
            case 6:
                return ErrorMessages.ProxyResolveFailed;
            case 7:
                return ErrorMessages.HostResolveFailed;
            case 8:
                return ErrorMessages.ConnectFailed;
            case 9:
                return ErrorMessages.WeirdReply;
            case 10:
                return ErrorMessages.AccessDenied;
            case 11:
                return ErrorMessages.FtpDataConnectFailed;
            case 12:
                return ErrorMessages.FtpAcceptTimeout;
            case 13:
                return ErrorMessages.FtpPretRejected;
            case 14:
                return ErrorMessages.FtpUnknownPass;
            case 15:
                return ErrorMessages.FtpUnknownPasv;
            case 16:
                return ErrorMessages.FtpUnknown227;
            case 17:
                return ErrorMessages.FtpPasvHostNotFound;
            case 18:
                return ErrorMessages.Http2FramingError;
            case 19:
                return ErrorMessages.FtpSetTypeFailed;
            case 20:
                return ErrorMessages.PartialFile;
            case 21:
                return ErrorMessages.FtpRetrFailed;
            case 22:
                return ErrorMessages.QuoteError;
            case 23:
                return ErrorMessages.HttpResponseError;
            case 24:
                return ErrorMessages.WriteFileFailed;
            case 25:
                return ErrorMessages.UploadFailed;
            case 26:
                return ErrorMessages.ReadLocalFileFailed;
            case 27:
                return ErrorMessages.OutOfMemory;
            case 28:
                return ErrorMessages.Timeout;
            case 29:
                return ErrorMessages.FtpPortFailed;
            case 30:
                return ErrorMessages.FtpRestFailed;
            case 31:
                return ErrorMessages.RangeNotDelivered;
            case 32:
                return ErrorMessages.PostSetupError;
            case 33:
                return ErrorMessages.SslConnectError;
            case 34:
                return ErrorMessages.ResumeFailed;
            case 35:
                return ErrorMessages.FileReadFailed;
            case 36:
                return ErrorMessages.LdapBindFailed;
            case 37:
                return ErrorMessages.LdapSearchFailed;
            case 38:
                return ErrorMessages.FunctionNotFound;
            case 39:
                return ErrorMessages.AbortedByCallback;
            case 40:
                return ErrorMessages.BadArgument;
            case 41:
                return ErrorMessages.LocalBindFailed;
            case 42:
                return ErrorMessages.TooManyRedirects;
            case 43:
                return ErrorMessages.UnknownOption;
            case 44:
                return ErrorMessages.MalformedTelnetOption;
            case 45:
                return ErrorMessages.SslPeerCertInvalid;
            case 46:
                return ErrorMessages.EmptyReply;
            case 47:
                return ErrorMessages.SslEngineNotFound;
            case 48:
                return ErrorMessages.SslEngineSetDefaultFailed;
            case 49:
                return ErrorMessages.SslEngineInitFailed;
            case 50:
                return ErrorMessages.SendFailed;
            case 51:
                return ErrorMessages.ReceiveFailed;
            case 52:
                return ErrorMessages.LocalCertProblem;
            case 53:
                return ErrorMessages.SslCipherFailed;
            case 54:
                return ErrorMessages.PeerCertAuthFailed;
            case 55:
                return ErrorMessages.CaCertProblem;
            case 56:
                return ErrorMessages.BadEncoding;
            case 57:
                return ErrorMessages.InvalidLdapUrl;
            case 58:
                return ErrorMessages.MaxFileSizeExceeded;
            case 59:
                return ErrorMessages.SslLevelFailed;
            case 60:
                return ErrorMessages.SslShutdownFailed;
            case 61:
                return ErrorMessages.CrlLoadFailed;
            case 62:
                return ErrorMessages.IssuerCheckFailed;
            case 63:
                return ErrorMessages.RewindFailed;
            case 64:
                return ErrorMessages.LoginDenied;
            case 65:
                return ErrorMessages.TftpFileNotFound;
            case 66:
                return ErrorMessages.TftpAccessViolation;
            case 67:
                return ErrorMessages.DiskFull;
            case 68:
                return ErrorMessages.TftpIllegalOperation;
            case 69:
                return ErrorMessages.TftpUnknownId;
            case 70:
                return ErrorMessages.RemoteFileExists;
            case 71:
                return ErrorMessages.TftpNoSuchUser;
            case 72:
                return ErrorMessages.ConversionFailed;
            case 73:
                return ErrorMessages.CallbackNotRegistered;
            case 74:
                return ErrorMessages.RemoteFileNotFound;
            case 75:
                return ErrorMessages.SshError;
            case 76:
                return ErrorMessages.SocketNotReady;
            case 77:
                return ErrorMessages.RtspCseqMismatch;
            case 78:
                return ErrorMessages.RtspSessionError;
            case 79:
                return ErrorMessages.FtpListParseFailed;
            case 80:
                return ErrorMessages.ChunkCallbackFailed;
            case 81:
                return ErrorMessages.ConnectionLimitReached;
            case 82:
                return ErrorMessages.PinnedKeyMismatch;
            case 83:
                return ErrorMessages.CertStatusFailed;
            case 84:
                return ErrorMessages.Http2StreamError;
            case 85:
                return ErrorMessages.Reserved1;
            case 86:
                return ErrorMessages.Reserved2;
            case 87:
                return ErrorMessages.Reserved3;
            case 88:
                return ErrorMessages.Reserved4;
            case 89:
                return ErrorMessages.Reserved5;
            case 90:
                return ErrorMessages.Reserved6;
            case 91:
                return ErrorMessages.Reserved7;
            case 92:
                return ErrorMessages.Reserved8;
            case 93:
                return ErrorMessages.Reserved9;
            case 94:
                return ErrorMessages.Reserved10;
            case 95:
                return ErrorMessages.UnknownError;
            case 96:
                return ErrorMessages.UrlEmpty;
            case 97:
                return ErrorMessages.InvalidHttpType;
            case 98:
                return ErrorMessages.ConnectionFail;
            case 99:
                return ErrorMessages.MdmRegisterOk;
            case 100:
                return ErrorMessages.MdmPermissionRequest;
            case 101:
                return ErrorMessages.MdmNoLicense;
            case 102:
                return ErrorMessages.MdmPullPolicyFailed;
            case 103:
                return ErrorMessages.MdmConfigError;
            case 104:
                return ErrorMessages.DeviceIdFailed;
            case 105:
                return ErrorMessages.UqidEmpty;
            case 106:
                return ErrorMessages.MdmParseConfigFailed;
            case 107:
                return ErrorMessages.MdmGetConfigFailed;
            case 108:
                return ErrorMessages.CheckInUrlFailed;
            case 109:
                return ErrorMessages.UqidMismatch;
            default:
                return ErrorMessages.UnknownError;
        }
    }
}
