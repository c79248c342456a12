package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.FragmentManager;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.functions.Func1;
import rx.subjects.ReplaySubject;

/**
 * Replacement for RxPermissions 0.9 on RxJava 1 (no registry serves 0.9). It checks through the
 * activity and asks for the missing permissions through a headless fragment added to it.
 */
public class RxPermissions {

    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    public boolean isGranted(String permission) {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                || activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // 全部允许时发出 true, 否则 false
    public Observable<Boolean> request(String... permissions) {
        return requestEach(permissions).toList().map(new Func1<List<Permission>, Boolean>() {
            @Override
            public Boolean call(List<Permission> results) {
                for (Permission p : results) {
                    if (!p.granted) {
                        return false;
                    }
                }
                return true;
            }
        });
    }

    // 每个权限发出一个结果, 顺序同参数
    public Observable<Permission> requestEach(String... permissions) {
        List<String> missing = new ArrayList<String>();
        for (String p : permissions) {
            if (!isGranted(p)) {
                missing.add(p);
            }
        }
        ReplaySubject<Permission> subject = ReplaySubject.create();
        if (missing.isEmpty()) {
            for (String p : permissions) {
                subject.onNext(new Permission(p, true));
            }
            subject.onCompleted();
            return subject;
        }
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        fragment.setRequest(permissions, subject);
        FragmentManager fm = activity.getFragmentManager();
        fm.beginTransaction().add(fragment, RxPermissionsFragment.TAG).commitAllowingStateLoss();
        fm.executePendingTransactions();
        fragment.requestPermissions(missing.toArray(new String[missing.size()]), RxPermissionsFragment.REQUEST_CODE);
        return subject;
    }
}
