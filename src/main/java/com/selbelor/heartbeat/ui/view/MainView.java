/*
 * Declares the calls through which code holding the main screen's view pushes list, location,
 * role, patient, unread-count and waveform updates into it.
 */
package com.selbelor.heartbeat.ui.view;

import com.selbelor.heartbeat.bean.BaseResultBean;
import com.selbelor.heartbeat.bean.DataListBean;
import com.selbelor.heartbeat.ui.base.BaseView;

import java.util.List;

public interface MainView extends BaseView {
    void updateFlipper(List<DataListBean> mFlipperList);

    void updatePatientLocation(BaseResultBean baseResultBean);

    void changeRole(String role);

    void changePatient(String baseResultBean);

    void setUnReadMsgNum(String missionNum);


    void showFindingDialog();

    /**
     * 画波形
     */
    void socketDrawWave(String type, String jsonObject);
}
