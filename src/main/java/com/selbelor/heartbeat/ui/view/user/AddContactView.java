/*
 * Extends BaseView with initContact for name, phone and sex strings, and with setRelation.
 */
package com.selbelor.heartbeat.ui.view.user;

import com.selbelor.heartbeat.ui.base.BaseView;

public interface AddContactView extends BaseView {


    void initContact(String name, String phone, String sex);

    void setRelation(String relation);

}
