/*
 * Response whose data is one MessageDetailVo object, not a list, next to the CommonJson fields.
 */
package com.la.garage.http.json;

import com.nortavik.api.vo.MessageDetailVo;

/**
 * 消息详情
 */
public class MessageDetailVoJson extends CommonJson {
    private MessageDetailVo data;

    public MessageDetailVo getData() {
        return data;
    }

    public void setData(MessageDetailVo data) {
        this.data = data;
    }
}
