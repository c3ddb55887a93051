/*
 * Orders message templates by ascending processing weight, so sorting with it puts lower weights
 * first.
 */
package com.branevex;

import com.branevex.db.model.MsgTemplate;

import java.util.Comparator;

final class ProcessingWeightComparator implements Comparator {

    final SmsTransactionProcessor owner;

    public final int compare(Object obj, Object obj1) {
        MsgTemplate msgtemplate = (MsgTemplate) obj;
        MsgTemplate msgtemplate1 = (MsgTemplate) obj1;
        // For example, weights 5 and 2 compare as positive, which places the weight-2 template
        // first. Both arguments must be MsgTemplate.
        return Integer.valueOf(msgtemplate.getProcessingWeight()).compareTo(Integer.valueOf(msgtemplate1.getProcessingWeight()));
    }

    ProcessingWeightComparator(SmsTransactionProcessor processor) {
        super();
        owner = processor;
    }
}
