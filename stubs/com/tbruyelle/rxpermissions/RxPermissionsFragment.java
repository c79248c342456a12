package com.tbruyelle.rxpermissions;

import android.app.Fragment;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

import rx.subjects.ReplaySubject;

/**
 * Part of the RxPermissions 0.9 replacement: a headless fragment that asks for the permissions and
 * receives the answer, emits one Permission per requested name, then removes itself.
 */
public class RxPermissionsFragment extends Fragment {

    static final String TAG = "RxPermissionsFragment";
    static final int REQUEST_CODE = 42;

    private String[] permissions;
    private ReplaySubject<Permission> subject;

    void setRequest(String[] permissions, ReplaySubject<Permission> subject) {
        this.permissions = permissions;
        this.subject = subject;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] names, int[] grantResults) {
        if (requestCode != REQUEST_CODE || subject == null) {
            return;
        }
        // 被中断时 grantResults 为空, 视为拒绝
        Map<String, Boolean> answers = new HashMap<String, Boolean>();
        for (int i = 0; i < names.length && i < grantResults.length; i++) {
            answers.put(names[i], grantResults[i] == PackageManager.PERMISSION_GRANTED);
        }
        for (String p : permissions) {
            Boolean answer = answers.get(p);
            boolean granted = answer != null ? answer
                    : getActivity().checkSelfPermission(p) == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(p, granted));
        }
        subject.onCompleted();
        subject = null;
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
