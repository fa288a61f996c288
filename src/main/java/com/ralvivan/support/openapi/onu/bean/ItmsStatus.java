package com.ralvivan.support.openapi.onu.bean;

/** The ONU's state towards the ITMS (TR-069 ACS). */
public class ItmsStatus {

    /** The last Inform to the ACS. */
    public enum InformState {
        INFORM_NOT_REPORTED, INFORM_REPORTING, INFORM_REPORT_SUCCESS, INFORM_REPORT_FAIL
    }

    /** Whether the ACS has reached the ONU by a connection request. */
    public enum ConnReqState {
        CONN_REQ_NONE, CONN_REQ_SUCCESS, CONN_REQ_FAIL
    }

    public enum IssueResult {
        ITMS_NOT_ISSUE_CONFIG, ITMS_IS_ISSUING_CONFIG, ITMS_ISSUED_SUCCESS, ITMS_ISSUED_FAIL
    }

    private final InformState informState;
    private final IssueResult issueResult;
    private final ConnReqState reqState;

    public ItmsStatus(InformState informState, IssueResult issueResult, ConnReqState reqState) {
        this.informState = informState;
        this.issueResult = issueResult;
        this.reqState = reqState;
    }

    public InformState getInformState() {
        return informState;
    }

    public IssueResult getIssueResult() {
        return issueResult;
    }

    public ConnReqState getReqState() {
        return reqState;
    }
}
