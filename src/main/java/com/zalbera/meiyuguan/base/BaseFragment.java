/*
 * Base for screens shown inside MainActivity. In onCreate it keeps the host activity as the
 * context and stores the arguments. Each onResume then wires the layout's back button if there is
 * one, reads the "id" argument, and calls setTitle and then the subclass's init. Because of this,
 * init runs again every time the fragment comes back to the foreground. It also offers a waiting
 * dialog that is built once and reused, toast helpers, and applies fonts to the view in onStart.
 */
package com.zalbera.meiyuguan.base;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.zalbera.meiyuguan.R;
import com.zalbera.meiyuguan.activity.MainActivity;
import com.zalbera.meiyuguan.utiles.Util;

public abstract class BaseFragment extends Fragment {
    public Context appContext;
    public Bundle arguments;
    public int id;
    public ProgressDialog progressDialog;
    protected Dialog waitDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The context is the host activity, which the back-button handler casts to MainActivity
        // and which the dialogs need as their window owner.
        appContext = getActivity();
        arguments = getArguments();
        progressDialog = new ProgressDialog(appContext);
    }

    @Override
    public void onResume() {
        super.onResume();
        // getView() must not be null here, so a subclass has to return a view from onCreateView.
        ImageView back_button = (ImageView) getView().findViewById(R.id.back_button);
        if (back_button != null) {
            back_button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((MainActivity) appContext).onBackPressed();
                }
            });
        }
        if (arguments != null) {
            // Bundle.getInt gives 0 when "id" is absent; with no arguments at all, id keeps its
            // earlier value.
            id = arguments.getInt("id");
        }
        setTitle();
        init();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    public void setTitle() {
        if (getArguments() != null) {
            String title = getArguments().getString("title");
        }
    }

    public void showDialog() {
        // The dialog is built on the first call only; later calls show the same instance again.
        if (waitDialog == null) {
            waitDialog = new Dialog(appContext, R.style.waiting_dialog);
            waitDialog.setContentView(R.layout.progress_wait_view);
            waitDialog.getWindow().setBackgroundDrawableResource(R.color.transparent);
            waitDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                }
            });
        }
        waitDialog.show();
    }

    public void hideDialog() {
        // Calling this before showDialog does nothing.
        if (waitDialog != null) {
            waitDialog.dismiss();
        }
    }

    public void showToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }
    /**
     * This overload takes a string resource id, not a number to display.
     */
    public void showToast(int content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_SHORT).show();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs after the view exists and before onResume, so init works on a view whose
        // fonts are already set.
        Util.applyFont(appContext, getView());
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * 真正的实现页面
     */
    public abstract void init();

}
