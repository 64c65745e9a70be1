/*
 * Extends BaseView with setUserInfo, which takes the whole BaseResultBean, and four single-field
 * callbacks for head, sex, birthday and medicine history, each passed as a string.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.ui.base.BaseView;

public interface UserInfoView extends BaseView {
    void setUserInfo(BaseResultBean info);

    void modifyHead(String head);

    void modifySex(String sex);

    void modifyBirthday(String birthday);

    void modifyMedicine(String medicineHistory);
}
