/*
 * Extends BaseView with four setters, each passing one updated string value (sex, birthday,
 * medicine or relation) to the screen.
 */
package com.selbelor.heartbeat.ui.view.login;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface SubmitUserInfoView extends BaseView {
    void modifySex(String sex);
    void modifyBirthday(String birthday);
    void modifyMedicine(String medicine);
    void modifyRelation(String relation);
}
