package com.ixrorio.hsp;

/** Stand-in for the HSP platform's result: the service it comes from, its code (0 success) and detail. */
public class HSPResult {
    private final String service;
    private final int code;
    private final int subCode;
    private final String detail;

    private HSPResult(String service, int code, int subCode, String detail) {
        this.service = service;
        this.code = code;
        this.subCode = subCode;
        this.detail = detail;
    }

    public static HSPResult getResult(String service, int code, String detail) {
        return new HSPResult(service, code, 0, detail);
    }

    public static HSPResult getResult(String service, int code, int subCode, String detail) {
        return new HSPResult(service, code, subCode, detail);
    }

    public int getCode() {
        return code;
    }

    public String getDetail() {
        return detail;
    }

    @Override
    public String toString() {
        return service + " " + code + (subCode != 0 ? " (" + subCode + ")" : "") + " " + detail;
    }
}
