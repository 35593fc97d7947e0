/*
 * Fills the same static ErrorMessages fields as the Chinese init, this time with English texts, so
 * each message appears in the language of whichever init ran last. The first and longer group uses
 * libcurl's wording, as several texts name libcurl or its CURLOPT_CONV_ options. After
 * UnknownError come texts for an empty URL, the request type, connection failure and MDM
 * registration. The method has no input or result and changes only those static fields, so a text
 * read before the call is whatever the field held then.
 */
package com.garsadex.vpn.client.service.https;

class EnglishErrorMessages {
    public static void init() {
        // ErrorCode is a label for an error code, not an error text. The $NON-NLS-1$ marker on
        // each line tells Eclipse's externalized-string check to skip the literal, so these
        // hard-coded texts are not flagged.
        ErrorMessages.ErrorCode           = "Error Code"; //$NON-NLS-1$

        ErrorMessages.NoError             = "No error"; //$NON-NLS-1$
        ErrorMessages.UnsupportedProtocol = "Unsupported protocol"; //$NON-NLS-1$
        ErrorMessages.InitFailed          = "Failed initialization"; //$NON-NLS-1$
        ErrorMessages.UrlFormatError      = "URL using bad/illegal format or missing URL"; //$NON-NLS-1$
        // Keeps libcurl's mention of a build-time decision; the Chinese text only says the
        // protocol or parameter is not defined.
        ErrorMessages.FeatureNotBuilt     = "A requested feature, protocol or option was not found built-in in this libcurl due to a build-time decision."; //$NON-NLS-1$
        // Both resolve texts carry a DNS hint, as their Chinese counterparts do.
        ErrorMessages.ProxyResolveFailed  = "Couldn't resolve proxy name. Please check DNS settings."; //$NON-NLS-1$
        ErrorMessages.HostResolveFailed   = "Couldn't resolve host name. Please check DNS settings."; //$NON-NLS-1$
        ErrorMessages.ConnectFailed       = "Couldn't connect to server"; //$NON-NLS-1$
        // WeirdReply and AccessDenied end with a contact-administrator hint in both languages.
        ErrorMessages.WeirdReply          = "Weird server reply. Please contact administrator."; //$NON-NLS-1$
        ErrorMessages.AccessDenied        = "Access denied to remote resource. Please contact administrator."; //$NON-NLS-1$
        // Protocol entries keep an FTP:, LDAP: or TFTP: prefix in both languages, so the text
        // names the failing protocol whichever init ran.
        ErrorMessages.FtpDataConnectFailed  = "FTP: The server failed to connect to data port"; //$NON-NLS-1$
        ErrorMessages.FtpAcceptTimeout      = "FTP: Accepting server connect has timed out"; //$NON-NLS-1$
        ErrorMessages.FtpPretRejected       = "FTP: The server did not accept the PRET command."; //$NON-NLS-1$
        ErrorMessages.FtpUnknownPass        = "FTP: unknown PASS reply"; //$NON-NLS-1$
        ErrorMessages.FtpUnknownPasv        = "FTP: unknown PASV reply"; //$NON-NLS-1$
        ErrorMessages.FtpUnknown227         = "FTP: unknown 227 response format"; //$NON-NLS-1$
        ErrorMessages.FtpPasvHostNotFound   = "FTP: can't figure out the host in the PASV response"; //$NON-NLS-1$
        ErrorMessages.Http2FramingError     = "Error in the HTTP2 framing layer"; //$NON-NLS-1$
        ErrorMessages.FtpSetTypeFailed      = "FTP: couldn't set file type"; //$NON-NLS-1$
        ErrorMessages.PartialFile           = "Transferred a partial file"; //$NON-NLS-1$
        ErrorMessages.FtpRetrFailed         = "FTP: couldn't retrieve (RETR failed) the specified file"; //$NON-NLS-1$
        ErrorMessages.QuoteError            = "Quote command returned error"; //$NON-NLS-1$
        ErrorMessages.HttpResponseError     = "HTTP response code said error"; //$NON-NLS-1$
        // Mentions disk or application; the Chinese text names the file write only and asks the
        // user to check disk space.
        ErrorMessages.WriteFileFailed       = "Failed writing received data to disk/application"; //$NON-NLS-1$
        ErrorMessages.UploadFailed          = "Upload failed (at start/before it took off)"; //$NON-NLS-1$
        // The Chinese text adds a check of read and write permission.
        ErrorMessages.ReadLocalFileFailed   = "Failed to open/read local data from file/application"; //$NON-NLS-1$
        ErrorMessages.OutOfMemory           = "Out of memory"; //$NON-NLS-1$
        // The Chinese text adds that this is a network connection timeout and asks the user to
        // retry later.
        ErrorMessages.Timeout               = "Timeout was reached"; //$NON-NLS-1$
        ErrorMessages.FtpPortFailed         = "FTP: command PORT failed"; //$NON-NLS-1$
        ErrorMessages.FtpRestFailed         = "FTP: command REST failed"; //$NON-NLS-1$
        ErrorMessages.RangeNotDelivered     = "Requested range was not delivered by the server"; //$NON-NLS-1$
        ErrorMessages.PostSetupError        = "Internal problem setting up the POST"; //$NON-NLS-1$
        ErrorMessages.SslConnectError       = "SSL connect error"; //$NON-NLS-1$
        ErrorMessages.ResumeFailed          = "Couldn't resume download"; //$NON-NLS-1$
        ErrorMessages.FileReadFailed        = "Couldn't read a file:// file"; //$NON-NLS-1$
        ErrorMessages.LdapBindFailed        = "LDAP: cannot bind"; //$NON-NLS-1$
        ErrorMessages.LdapSearchFailed      = "LDAP: search failed"; //$NON-NLS-1$
        ErrorMessages.FunctionNotFound      = "A required function in the library was not found"; //$NON-NLS-1$
        ErrorMessages.AbortedByCallback     = "Operation was aborted by an application callback"; //$NON-NLS-1$
        // This and UnknownOption name libcurl directly; the Chinese texts say the CURL library.
        ErrorMessages.BadArgument           = "A libcurl function was given a bad argument"; //$NON-NLS-1$
        ErrorMessages.LocalBindFailed       = "Failed binding local connection end"; //$NON-NLS-1$
        ErrorMessages.TooManyRedirects      = "Number of redirects hit maximum amount"; //$NON-NLS-1$
        ErrorMessages.UnknownOption         = "An unknown option was passed in to libcurl"; //$NON-NLS-1$
        ErrorMessages.MalformedTelnetOption = "Malformed telnet option"; //$NON-NLS-1$
        // This text, PeerCertAuthFailed and CaCertProblem give no user advice here, whereas the
        // Chinese texts ask the user to check for interception or an invalid certificate.
        ErrorMessages.SslPeerCertInvalid    = "SSL peer certificate or SSH remote key was not OK"; //$NON-NLS-1$
        ErrorMessages.EmptyReply            = "Server returned nothing (no headers, no data)"; //$NON-NLS-1$
        ErrorMessages.SslEngineNotFound     = "SSL crypto engine not found"; //$NON-NLS-1$
        ErrorMessages.SslEngineSetDefaultFailed = "Can not set SSL crypto engine as default"; //$NON-NLS-1$
        ErrorMessages.SslEngineInitFailed   = "Failed to initialise SSL crypto engine"; //$NON-NLS-1$
        ErrorMessages.SendFailed            = "Failed sending data to the peer"; //$NON-NLS-1$
        ErrorMessages.ReceiveFailed         = "Failure when receiving data from the peer"; //$NON-NLS-1$
        // The Chinese text adds a request to contact the administrator.
        ErrorMessages.LocalCertProblem      = "Problem with the local SSL certificate"; //$NON-NLS-1$
        ErrorMessages.SslCipherFailed       = "Couldn't use specified SSL cipher"; //$NON-NLS-1$
        ErrorMessages.PeerCertAuthFailed    = "Peer certificate cannot be authenticated with given CA certificates"; //$NON-NLS-1$
        ErrorMessages.CaCertProblem         = "Problem with the SSL CA cert (path? access rights?)"; //$NON-NLS-1$
        ErrorMessages.BadEncoding           = "Unrecognized or bad HTTP Content or Transfer-Encoding"; //$NON-NLS-1$
        ErrorMessages.InvalidLdapUrl        = "Invalid LDAP URL"; //$NON-NLS-1$
        ErrorMessages.MaxFileSizeExceeded   = "Maximum file size exceeded"; //$NON-NLS-1$
        ErrorMessages.SslLevelFailed        = "Requested SSL level failed"; //$NON-NLS-1$
        ErrorMessages.SslShutdownFailed     = "Failed to shut down the SSL connection"; //$NON-NLS-1$
        // The hints about path, access rights and format also appear in the Chinese text.
        ErrorMessages.CrlLoadFailed         = "Failed to load CRL file (path? access rights?, format?)"; //$NON-NLS-1$
        ErrorMessages.IssuerCheckFailed     = "Issuer check against peer certificate failed"; //$NON-NLS-1$
        ErrorMessages.RewindFailed          = "Send failed since rewinding of the data stream failed"; //$NON-NLS-1$
        ErrorMessages.LoginDenied           = "Login denied"; //$NON-NLS-1$
        ErrorMessages.TftpFileNotFound      = "TFTP: File Not Found"; //$NON-NLS-1$
        ErrorMessages.TftpAccessViolation   = "TFTP: Access Violation"; //$NON-NLS-1$
        // The Chinese text says that the remote disk is meant.
        ErrorMessages.DiskFull              = "Disk full or allocation exceeded"; //$NON-NLS-1$
        ErrorMessages.TftpIllegalOperation  = "TFTP: Illegal operation"; //$NON-NLS-1$
        ErrorMessages.TftpUnknownId         = "TFTP: Unknown transfer ID"; //$NON-NLS-1$
        ErrorMessages.RemoteFileExists      = "Remote file already exists"; //$NON-NLS-1$
        ErrorMessages.TftpNoSuchUser        = "TFTP: No such user"; //$NON-NLS-1$
        ErrorMessages.ConversionFailed      = "Conversion failed"; //$NON-NLS-1$
        // Names the CURLOPT_CONV_ option family; the Chinese text only says the caller must
        // register the related callback options.
        ErrorMessages.CallbackNotRegistered = "Caller must register CURLOPT_CONV_ callback options"; //$NON-NLS-1$
        ErrorMessages.RemoteFileNotFound    = "Remote file not found"; //$NON-NLS-1$
        ErrorMessages.SshError              = "Error in the SSH layer"; //$NON-NLS-1$
        ErrorMessages.SocketNotReady        = "Socket not ready for send/recv"; //$NON-NLS-1$
        ErrorMessages.RtspCseqMismatch      = "RTSP CSeq mismatch or invalid CSeq"; //$NON-NLS-1$
        ErrorMessages.RtspSessionError      = "RTSP session error"; //$NON-NLS-1$
        ErrorMessages.FtpListParseFailed    = "Unable to parse FTP file list"; //$NON-NLS-1$
        ErrorMessages.ChunkCallbackFailed   = "Chunk callback failed"; //$NON-NLS-1$
        ErrorMessages.ConnectionLimitReached = "The max connection limit is reached"; //$NON-NLS-1$
        ErrorMessages.PinnedKeyMismatch      = "SSL public key does not match pinned public key"; //$NON-NLS-1$
        ErrorMessages.CertStatusFailed       = "SSL server certificate status verification FAILED"; //$NON-NLS-1$
        ErrorMessages.Http2StreamError       = "Stream error in the HTTP/2 framing layer"; //$NON-NLS-1$
        // Ten reserved fields get placeholder texts with no words, as in the Chinese init.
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

        ErrorMessages.UnknownError           = "Unknown error"; //$NON-NLS-1$

        /*
         * extra errors defined by ourself.
         */
        ErrorMessages.UrlEmpty              = "Url is empty"; //$NON-NLS-1$
        ErrorMessages.InvalidHttpType       = "Invalid http type"; //$NON-NLS-1$
        ErrorMessages.ConnectionFail        = "Connection fail"; //$NON-NLS-1$

        // MdmRegisterOk and MdmPermissionRequest report a success and a permission step, so this
        // table holds more than errors.
        ErrorMessages.MdmRegisterOk         = "MDM register OK."; //$NON-NLS-1$
        ErrorMessages.MdmPermissionRequest  = "Request device manager permission."; //$NON-NLS-1$
        // The Chinese text says the maximum number of licences was exceeded.
        ErrorMessages.MdmNoLicense          = "Register mobile device to MDM server failed! There is no license available."; //$NON-NLS-1$
        ErrorMessages.MdmPullPolicyFailed   = "Failed to pull global policy."; //$NON-NLS-1$
        ErrorMessages.MdmConfigError        = "Mdm configuration error. Please contact administrator."; //$NON-NLS-1$
        // The Chinese text asks the user to check whether reading the device ID is allowed, rather
        // than to contact the administrator.
        ErrorMessages.DeviceIdFailed        = "Failed to get device id. Please contact administrator."; //$NON-NLS-1$
        ErrorMessages.UqidEmpty             = "UQID is empty. Please contact administrator."; //$NON-NLS-1$
        ErrorMessages.MdmParseConfigFailed  = "Parse the configuration of mdm register fail. Please contact administrator."; //$NON-NLS-1$
        ErrorMessages.MdmGetConfigFailed    = "Failed to Get configuration. Please try again."; //$NON-NLS-1$
        ErrorMessages.CheckInUrlFailed      = "Failed to get url for check in. Please contact administrator."; //$NON-NLS-1$
        // The Chinese text states that the server's uqid differs from the local one.
        ErrorMessages.UqidMismatch          = "Uqid is not equals."; //$NON-NLS-1$
    }
}
