/*
 * Fills a JMS message with the notification type, job id and state value; its selector matches
 * only notification messages of one job.
 */
package com.ixnovia.reports.job;

import javax.jms.JMSException;
import javax.jms.Message;

/**
 * Class prepares Notification messages, i.e. messages carrying job state notifications
 */

public class NotifyMessage extends ReportMessage {


    public static final String NOTIFICATION = "Notification";

    public static Message prepare(Message msg, String jobId, String notification) throws JMSException {
        msg.setStringProperty(ReportMessage.MESSAGE_TYPE, NOTIFICATION);
        msg.setStringProperty(ReportMessage.JOB_ID, jobId);
        msg.setStringProperty(NOTIFICATION, notification);
        return msg;
    }


    public static String getSelector(String jobId) {
        return ReportMessage.JOB_ID + "='" + jobId + "' AND " + ReportMessage.MESSAGE_TYPE + "='" + NOTIFICATION + "'";
    }


}
