/*
 * Fills a JMS ObjectMessage with a Block, its message type and its job id. The selector matches
 * every message of a job whatever its type, so notification messages pass it as well.
 */
package com.ixnovia.reports.job;

import javax.jms.JMSException;
import javax.jms.Message;
import javax.jms.ObjectMessage;

/**
 * Class prepares Block messages, i.e. messages with common block data
 */

public class BlockMessage extends ReportMessage {


    public static final String BLOCK = "Block";

    public static Message prepare(ObjectMessage msg, String jobId, Block block) throws JMSException {
        msg.setStringProperty(ReportMessage.MESSAGE_TYPE, BLOCK);
        msg.setStringProperty(ReportMessage.JOB_ID, jobId);
        msg.setObject(block);
        return msg;
    }


    public static String getSelector(String jobId) {
        return ReportMessage.JOB_ID + "='" + jobId + "'";
    }


}
