// Stand-in for the JPush SDK's operation result.
package cn.jpush.android.api;

import java.io.Serializable;
import java.util.Set;

/**
 * Operation result; its constructor sets only sequence and error code, all else null or false.
 */
public class JPushMessage implements Serializable {
    int sequence;
    int errorCode;
    String alias;
    Set<String> tags;
    boolean tagCheckOperator;
    boolean tagCheckStateResult;
    String mobileNumber;

    JPushMessage(int sequence, int errorCode) {
        this.sequence = sequence;
        this.errorCode = errorCode;
    }

    public int getSequence() {
        return sequence;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getAlias() {
        return alias;
    }

    public Set<String> getTags() {
        return tags;
    }

    public boolean isTagCheckOperator() {
        return tagCheckOperator;
    }

    public boolean getTagCheckStateResult() {
        return tagCheckStateResult;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }
}
