/*
 * Keeps a local table of filter host entries in step with a server list. onStartCommand reads the
 * "vno" extra and passes it to update, which requests the list asynchronously. Entries with
 * operator 0 delete every stored row with the same host value, and entries with operator 1 insert
 * a new row. The returned vno is saved under filter_vno only for a request made with vno "0". The
 * service stops itself after each response or failure.
 */
package com.telvolio.webapp.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.telvolio.webapp.MainApplication;
import com.telvolio.webapp.db.model.IpModel;
import com.telvolio.webapp.modes.IpBean;
import com.telvolio.webapp.utils.SPUtils;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UpdateFilterIpService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so the service can only be started.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onCreate() {
        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String vno = null;
        try {
            // With a null intent this throws; the catch logs it and requests a stop, yet update
            // still runs with vno null.
            vno = intent.getStringExtra("vno");
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
        update(vno);

        // The compatibility form of sticky restart, which does not promise a new onStartCommand
        // call after the process is killed.
        return START_STICKY_COMPATIBILITY;

    }

    private void update(final String vno) {
        String url = "https://filter.example/index.php?g=port&m=unionadvblock&a=get";
        Call<IpBean> call = MainApplication.getServerAPI().getFilterHosts(url,vno);
        call.enqueue(new Callback<IpBean>() {
            @Override
            public void onResponse(Call<IpBean> call, Response<IpBean> response) {
                IpBean ipBean = response.body();
                if (ipBean == null || ipBean.getDatas() == null) {
                    stopSelf();
                    return;
                }
                IpBean.IpData ipData = ipBean.getDatas();
                // filter_vno is written only when vno was "0" and the server returned at least one
                // entry.
                if ("0".equals(vno) && !ipData.getList().isEmpty()){
                    SPUtils.put(UpdateFilterIpService.this,"filter_vno",ipData.getVno());
                }

                if (!ipData.getList().isEmpty()){
                    for (IpBean.Ip ip :ipData.getList()){
                        // The model is built for every entry but stored only for operator 1; any
                        // other operator value changes nothing.
                        IpModel ipModel = new IpModel();
                        ipModel.setHots(ip.getHots());
                        ipModel.setOperator(ip.getOperator());
                        ipModel.setMatch(ip.getMatch());
                        //删除
                        if (ip.getOperator() == 0){
                            // Every row with a matching HOTS value is deleted, so duplicate rows
                            // of one host all go.
                            List<IpModel> ipModels = MainApplication.ipDao.queryRaw("where HOTS = ?",ip.getHots());
                            for (IpModel model:ipModels){
                                MainApplication.ipDao.delete(model);
                            }
                        }
                        //添加
                        if (ip.getOperator() == 1){
                            MainApplication.ipDao.insert(ipModel);
                        }

                    }
                    // Logs the full table after each update at error level.
                    for (IpModel ipModel:MainApplication.ipDao.loadAll()){
                        Log.e("tag",ipModel.toString());
                    }
                }
                stopSelf();
            }

            @Override
            public void onFailure(Call<IpBean> call, Throwable t) {
                stopSelf();
            }
        });

    }




}
