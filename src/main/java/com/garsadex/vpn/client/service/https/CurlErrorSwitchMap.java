/*
 * Builds, once when the class is first initialized, a lookup array that turns a CurlError
 * constant's ordinal into a small positive case number. A switch over CurlError can then dispatch
 * on switchMap[e.ordinal()] rather than on the ordinal itself. The static block sizes the array to
 * the enum's constant count, then fills one slot per listed constant with the numbers 1 through
 * 109 in listing order. Each assignment sits in its own try, so a NoSuchFieldError on one constant
 * leaves only that slot unwritten and the rest still run. The class has no methods and no other
 * state; readers only index into the array after initialization completes.
 */
package com.garsadex.vpn.client.service.https;

// Maps each CurlError ordinal to its case index for switch statements over CurlError.
class CurlErrorSwitchMap {
    /**
     * Indexed by CurlError ordinal; each entry is either a case number from 1 to 109 or 0 when no
     * assignment below ran for that slot. Because 0 is never written here, a reader can treat it
     * as "no numbered case". The final modifier fixes only the array reference once the static
     * block ends; the elements can still be written, and any write would change dispatch for every
     * reader of the table.
     */
    static final int[] switchMap;
    
    static {
        // Sizing from values().length makes every ordinal a valid index, since ordinals run from 0
        // to length-1, so no lookup can throw ArrayIndexOutOfBoundsException. Slots start at
        // Java's default of 0 until assigned. The map reads ordinals from the enum as loaded at
        // run time, so reordering CurlError constants moves their ordinals without putting this
        // table out of step.
        switchMap = new int[CurlError.values().length];
        // Each try covers one assignment only. If a single try wrapped them all, the first
        // NoSuchFieldError would skip every later line and leave all following constants at 0;
        // catching per line confines the loss to one slot. The catch bodies are empty, so nothing
        // is logged when this happens.
        try {
            // Worked example: if CURLE_OK.ordinal() returned k, this stores 1 at switchMap[k], and
            // a switch reading switchMap[CURLE_OK.ordinal()] then takes the branch labelled 1. The
            // case number comes from this line's position in the list, not from the ordinal or any
            // value the constant carries.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OK.ordinal()] = 1;
        } catch (NoSuchFieldError noSuchFieldError) {}
        try {
            // If the loaded CurlError had no CURLE_UNSUPPORTED_PROTOCOL field, the field access
            // itself would throw NoSuchFieldError before ordinal() is called. The catch swallows
            // it, no slot is written, and execution continues with the next try.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_UNSUPPORTED_PROTOCOL.ordinal()] = 2;
        } catch (NoSuchFieldError noSuchFieldError2) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FAILED_INIT.ordinal()] = 3;
        } catch (NoSuchFieldError noSuchFieldError3) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_URL_MALFORMAT.ordinal()] = 4;
        } catch (NoSuchFieldError noSuchFieldError4) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_NOT_BUILT_IN.ordinal()] = 5;
        } catch (NoSuchFieldError noSuchFieldError5) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_COULDNT_RESOLVE_PROXY.ordinal()] = 6;
        } catch (NoSuchFieldError noSuchFieldError6) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_COULDNT_RESOLVE_HOST.ordinal()] = 7;
        } catch (NoSuchFieldError noSuchFieldError7) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_COULDNT_CONNECT.ordinal()] = 8;
        } catch (NoSuchFieldError noSuchFieldError8) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_WEIRD_SERVER_REPLY.ordinal()] = 9;
        } catch (NoSuchFieldError noSuchFieldError9) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_REMOTE_ACCESS_DENIED.ordinal()] = 10;
        } catch (NoSuchFieldError noSuchFieldError10) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_ACCEPT_FAILED.ordinal()] = 11;
        } catch (NoSuchFieldError noSuchFieldError11) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_ACCEPT_TIMEOUT.ordinal()] = 12;
        } catch (NoSuchFieldError noSuchFieldError12) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_PRET_FAILED.ordinal()] = 13;
        } catch (NoSuchFieldError noSuchFieldError13) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_WEIRD_PASS_REPLY.ordinal()] = 14;
        } catch (NoSuchFieldError noSuchFieldError14) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_WEIRD_PASV_REPLY.ordinal()] = 15;
        } catch (NoSuchFieldError noSuchFieldError15) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_WEIRD_227_FORMAT.ordinal()] = 16;
        } catch (NoSuchFieldError noSuchFieldError16) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_CANT_GET_HOST.ordinal()] = 17;
        } catch (NoSuchFieldError noSuchFieldError17) {}
        try {
            // Numbers rise by one in listing order whatever a constant's name, so this entry gets
            // 18 even though its neighbours share a different prefix. The sequence runs from 1 to
            // 109 with no gaps, and no number is used twice.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_HTTP2.ordinal()] = 18;
        } catch (NoSuchFieldError noSuchFieldError18) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_COULDNT_SET_TYPE.ordinal()] = 19;
        } catch (NoSuchFieldError noSuchFieldError19) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_PARTIAL_FILE.ordinal()] = 20;
        } catch (NoSuchFieldError noSuchFieldError20) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_COULDNT_RETR_FILE.ordinal()] = 21;
        } catch (NoSuchFieldError noSuchFieldError21) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_QUOTE_ERROR.ordinal()] = 22;
        } catch (NoSuchFieldError noSuchFieldError22) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_HTTP_RETURNED_ERROR.ordinal()] = 23;
        } catch (NoSuchFieldError noSuchFieldError23) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_WRITE_ERROR.ordinal()] = 24;
        } catch (NoSuchFieldError noSuchFieldError24) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_UPLOAD_FAILED.ordinal()] = 25;
        } catch (NoSuchFieldError noSuchFieldError25) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_READ_ERROR.ordinal()] = 26;
        } catch (NoSuchFieldError noSuchFieldError26) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OUT_OF_MEMORY.ordinal()] = 27;
        } catch (NoSuchFieldError noSuchFieldError27) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OPERATION_TIMEDOUT.ordinal()] = 28;
        } catch (NoSuchFieldError noSuchFieldError28) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_PORT_FAILED.ordinal()] = 29;
        } catch (NoSuchFieldError noSuchFieldError29) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_COULDNT_USE_REST.ordinal()] = 30;
        } catch (NoSuchFieldError noSuchFieldError30) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_RANGE_ERROR.ordinal()] = 31;
        } catch (NoSuchFieldError noSuchFieldError31) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_HTTP_POST_ERROR.ordinal()] = 32;
        } catch (NoSuchFieldError noSuchFieldError32) {}
        try {
            // Assignments do not depend on each other, so lines may be reordered without affecting
            // other slots. Changing a number here, though, changes which branch this constant
            // takes in any switch that reads the table.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_CONNECT_ERROR.ordinal()] = 33;
        } catch (NoSuchFieldError noSuchFieldError33) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_BAD_DOWNLOAD_RESUME.ordinal()] = 34;
        } catch (NoSuchFieldError noSuchFieldError34) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FILE_COULDNT_READ_FILE.ordinal()] = 35;
        } catch (NoSuchFieldError noSuchFieldError35) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_LDAP_CANNOT_BIND.ordinal()] = 36;
        } catch (NoSuchFieldError noSuchFieldError36) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_LDAP_SEARCH_FAILED.ordinal()] = 37;
        } catch (NoSuchFieldError noSuchFieldError37) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FUNCTION_NOT_FOUND.ordinal()] = 38;
        } catch (NoSuchFieldError noSuchFieldError38) {}
        try {
            // ordinal() is a final method of java.lang.Enum that returns the constant's declared
            // position. Each later lookup is therefore a plain array read with no hashing or
            // string comparison.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_ABORTED_BY_CALLBACK.ordinal()] = 39;
        } catch (NoSuchFieldError noSuchFieldError39) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_BAD_FUNCTION_ARGUMENT.ordinal()] = 40;
        } catch (NoSuchFieldError noSuchFieldError40) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_INTERFACE_FAILED.ordinal()] = 41;
        } catch (NoSuchFieldError noSuchFieldError41) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TOO_MANY_REDIRECTS.ordinal()] = 42;
        } catch (NoSuchFieldError noSuchFieldError42) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_UNKNOWN_OPTION.ordinal()] = 43;
        } catch (NoSuchFieldError noSuchFieldError43) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TELNET_OPTION_SYNTAX.ordinal()] = 44;
        } catch (NoSuchFieldError noSuchFieldError44) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_PEER_FAILED_VERIFICATION.ordinal()] = 45;
        } catch (NoSuchFieldError noSuchFieldError45) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_GOT_NOTHING.ordinal()] = 46;
        } catch (NoSuchFieldError noSuchFieldError46) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_ENGINE_NOTFOUND.ordinal()] = 47;
        } catch (NoSuchFieldError noSuchFieldError47) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_ENGINE_SETFAILED.ordinal()] = 48;
        } catch (NoSuchFieldError noSuchFieldError48) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_ENGINE_INITFAILED.ordinal()] = 49;
        } catch (NoSuchFieldError noSuchFieldError49) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SEND_ERROR.ordinal()] = 50;
        } catch (NoSuchFieldError noSuchFieldError50) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_RECV_ERROR.ordinal()] = 51;
        } catch (NoSuchFieldError noSuchFieldError51) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_CERTPROBLEM.ordinal()] = 52;
        } catch (NoSuchFieldError noSuchFieldError52) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_CIPHER.ordinal()] = 53;
        } catch (NoSuchFieldError noSuchFieldError53) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_CACERT.ordinal()] = 54;
        } catch (NoSuchFieldError noSuchFieldError54) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_CACERT_BADFILE.ordinal()] = 55;
        } catch (NoSuchFieldError noSuchFieldError55) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_BAD_CONTENT_ENCODING.ordinal()] = 56;
        } catch (NoSuchFieldError noSuchFieldError56) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_LDAP_INVALID_URL.ordinal()] = 57;
        } catch (NoSuchFieldError noSuchFieldError57) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FILESIZE_EXCEEDED.ordinal()] = 58;
        } catch (NoSuchFieldError noSuchFieldError58) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_USE_SSL_FAILED.ordinal()] = 59;
        } catch (NoSuchFieldError noSuchFieldError59) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_SHUTDOWN_FAILED.ordinal()] = 60;
        } catch (NoSuchFieldError noSuchFieldError60) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_CRL_BADFILE.ordinal()] = 61;
        } catch (NoSuchFieldError noSuchFieldError61) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_ISSUER_ERROR.ordinal()] = 62;
        } catch (NoSuchFieldError noSuchFieldError62) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SEND_FAIL_REWIND.ordinal()] = 63;
        } catch (NoSuchFieldError noSuchFieldError63) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_LOGIN_DENIED.ordinal()] = 64;
        } catch (NoSuchFieldError noSuchFieldError64) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TFTP_NOTFOUND.ordinal()] = 65;
        } catch (NoSuchFieldError noSuchFieldError65) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TFTP_PERM.ordinal()] = 66;
        } catch (NoSuchFieldError noSuchFieldError66) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_REMOTE_DISK_FULL.ordinal()] = 67;
        } catch (NoSuchFieldError noSuchFieldError67) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TFTP_ILLEGAL.ordinal()] = 68;
        } catch (NoSuchFieldError noSuchFieldError68) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TFTP_UNKNOWNID.ordinal()] = 69;
        } catch (NoSuchFieldError noSuchFieldError69) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_REMOTE_FILE_EXISTS.ordinal()] = 70;
        } catch (NoSuchFieldError noSuchFieldError70) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_TFTP_NOSUCHUSER.ordinal()] = 71;
        } catch (NoSuchFieldError noSuchFieldError71) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_CONV_FAILED.ordinal()] = 72;
        } catch (NoSuchFieldError noSuchFieldError72) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_CONV_REQD.ordinal()] = 73;
        } catch (NoSuchFieldError noSuchFieldError73) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_REMOTE_FILE_NOT_FOUND.ordinal()] = 74;
        } catch (NoSuchFieldError noSuchFieldError74) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSH.ordinal()] = 75;
        } catch (NoSuchFieldError noSuchFieldError75) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_AGAIN.ordinal()] = 76;
        } catch (NoSuchFieldError noSuchFieldError76) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_RTSP_CSEQ_ERROR.ordinal()] = 77;
        } catch (NoSuchFieldError noSuchFieldError77) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_RTSP_SESSION_ERROR.ordinal()] = 78;
        } catch (NoSuchFieldError noSuchFieldError78) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_FTP_BAD_FILE_LIST.ordinal()] = 79;
        } catch (NoSuchFieldError noSuchFieldError79) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_CHUNK_FAILED.ordinal()] = 80;
        } catch (NoSuchFieldError noSuchFieldError80) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_NO_CONNECTION_AVAILABLE.ordinal()] = 81;
        } catch (NoSuchFieldError noSuchFieldError81) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_PINNEDPUBKEYNOTMATCH.ordinal()] = 82;
        } catch (NoSuchFieldError noSuchFieldError82) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_SSL_INVALIDCERTSTATUS.ordinal()] = 83;
        } catch (NoSuchFieldError noSuchFieldError83) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_HTTP2_STREAM.ordinal()] = 84;
        } catch (NoSuchFieldError noSuchFieldError84) {}
        try {
            // Constants whose names contain OBSOLETE are mapped exactly like the rest, taking
            // numbers 85 to 93. A switch using this table can still give each of them its own
            // branch.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE20.ordinal()] = 85;
        } catch (NoSuchFieldError noSuchFieldError85) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE24.ordinal()] = 86;
        } catch (NoSuchFieldError noSuchFieldError86) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE29.ordinal()] = 87;
        } catch (NoSuchFieldError noSuchFieldError87) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE32.ordinal()] = 88;
        } catch (NoSuchFieldError noSuchFieldError88) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE40.ordinal()] = 89;
        } catch (NoSuchFieldError noSuchFieldError89) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE44.ordinal()] = 90;
        } catch (NoSuchFieldError noSuchFieldError90) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE46.ordinal()] = 91;
        } catch (NoSuchFieldError noSuchFieldError91) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE50.ordinal()] = 92;
        } catch (NoSuchFieldError noSuchFieldError92) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_OBSOLETE57.ordinal()] = 93;
        } catch (NoSuchFieldError noSuchFieldError93) {}
        try {
            // CURL_LAST is listed before several other constants, so its case number, 94, is not
            // the highest; later entries continue up to 109. Code must not assume that this
            // constant carries the largest number or marks the end of the table.
            CurlErrorSwitchMap.switchMap[CurlError.CURL_LAST.ordinal()] = 94;
        } catch (NoSuchFieldError noSuchFieldError94) {}
        try {
            // CURLE_NONE gets its own number, 95, separate from CURLE_OK's 1. The two can share a
            // branch through this table only if a switch groups labels 1 and 95 together.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_NONE.ordinal()] = 95;
        } catch (NoSuchFieldError noSuchFieldError95) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_URL_EMPTY.ordinal()] = 96;
        } catch (NoSuchFieldError noSuchFieldError96) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_INVALID_HTTP_TYPE.ordinal()] = 97;
        } catch (NoSuchFieldError noSuchFieldError97) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_CONNECTION_FAIL.ordinal()] = 98;
        } catch (NoSuchFieldError noSuchFieldError98) {}
        try {
            // From here the entries carry an MDM prefix and take 99 through 109 in the same
            // one-step pattern. A new CurlError constant needs its own try line with the next free
            // number, 110, plus a matching case in the switch that reads the table. Until then its
            // slot stays 0 and matches no numbered case.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_REGISTER_OK.ordinal()] = 99;
        } catch (NoSuchFieldError noSuchFieldError99) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_REG_NEED_POLICY.ordinal()] = 100;
        } catch (NoSuchFieldError noSuchFieldError100) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_CHECK_LICENSE_FAIL.ordinal()] = 101;
        } catch (NoSuchFieldError noSuchFieldError101) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_REG_PULL_POLICY_FAIL.ordinal()] = 102;
        } catch (NoSuchFieldError noSuchFieldError102) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_REG_CHECK_DATA_ERROR.ordinal()] = 103;
        } catch (NoSuchFieldError noSuchFieldError103) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_CFG_GET_MOBILEID_FAIL.ordinal()] = 104;
        } catch (NoSuchFieldError noSuchFieldError104) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_CFG_UQID_NULL.ordinal()] = 105;
        } catch (NoSuchFieldError noSuchFieldError105) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_CFG_PARSE_CONFIG_FAIL.ordinal()] = 106;
        } catch (NoSuchFieldError noSuchFieldError106) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_GET_TOKEN_FAIL.ordinal()] = 107;
        } catch (NoSuchFieldError noSuchFieldError107) {}
        try {
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_GET_CHECKIN_URL_FAIL.ordinal()] = 108;
        } catch (NoSuchFieldError noSuchFieldError108) {}
        try {
            // Last assignment, with the highest case number, 109. Once this block ends the class
            // is initialized, and the Java memory model guarantees that any thread which triggers
            // or waits for that initialization sees every slot written above.
            CurlErrorSwitchMap.switchMap[CurlError.CURLE_MDM_UQIQ_NOT_EQUALS.ordinal()] = 109;
        } catch (NoSuchFieldError noSuchFieldError109) {}
    }
}
