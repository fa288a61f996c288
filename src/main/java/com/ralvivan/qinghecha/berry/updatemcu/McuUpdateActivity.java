/*
 * Shows the stored MCU version and lets the user start an MCU update over Bluetooth once the
 * device says it is ready. onCreate binds the views and builds a McuUpdatePresenter, which hands
 * itself back through setPresenter. It then asks the presenter for the device's front function.
 * The presenter answers through reportState, which either enables the update button or shows an
 * exit prompt. Confirming the dialog turns the version text into one byte and passes it to
 * s120McuUpdate. A flag set in onCreate and cleared in onDestroy makes reportState ignore answers
 * that arrive after the screen is gone.
 */
package com.ralvivan.qinghecha.berry.updatemcu;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ralvivan.qinghecha.berry.R;
import com.ralvivan.qinghecha.berry.base.BaseActivity;
import com.ralvivan.qinghecha.berry.utils.UnitTool;

public class McuUpdateActivity extends BaseActivity implements McuUpdateContract.View {

    McuUpdateContract.Presenter mPresent;

    @BindView(R.id.tvTitle)
    TextView mTvTitle;

    @BindView(R.id.layoutBack)
    LinearLayout mLayoutBack;

    @BindView(R.id.btnUpdate)
    Button mBtnUpdate;
    @BindView(R.id.tvMcuVer)
    TextView mTvMcuVer;
    @BindView(R.id.tvMsg)
    TextView mTvMsg;

    /**
     * True only between onCreate and onDestroy; reportState checks it so late asynchronous results
     * change nothing on a destroyed screen.
     */
    private boolean thisActivityLifeCycle = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mcu_update);
        ButterKnife.bind(this);
        this.thisActivityLifeCycle = true;
        // Must run before initData: the presenter's constructor calls setPresenter, which fills
        // mPresent, and initData uses mPresent straight away.
        new McuUpdatePresenter(this, this, this);
        initView();
        initData();

    }

    private void initData() {
        // The button stays disabled until reportState receives GET_FRONT_FUNCTION_SUCCESS.
        mBtnUpdate.setEnabled(false);
        mPresent.getFrontFunction();
    }

    private void initView() {
        mTvTitle.setText(this.getString(R.string.key_mcu_update));
        mLayoutBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Falls back to "-" when no version is stored; the confirm handler then refuses to update.
        String mcuver = UnitTool.getConfig(this, "mcuVersion", "-");
        mTvMcuVer.setText(mcuver);
        mBtnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder builder = new AlertDialog.Builder(McuUpdateActivity.this);
                builder.setPositiveButton(R.string.idOk, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        if (mcuver.equals("-")) {
                            showPromptDialog("未知版本,无法升级");
                            return;
                        }
                        // the dotted version string is sent as a single hex byte
                        byte version = (byte) Integer.parseInt(mcuver.replaceAll("\\.", ""), 16);

                        mPresent.s120McuUpdate(version);

                    }
                });
                builder.setMessage("你确定要升级MCU程序吗？");
                builder.setCancelable(true);
                builder.show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        this.thisActivityLifeCycle = false;
        super.onDestroy();
    }

    @Override
    public void reportState(int state, String msg) {
        // State 225 with a non-empty message shows a dialog offering to leave; with an empty
        // message it does nothing. Both branches are skipped after onDestroy.
        if (this.thisActivityLifeCycle && state == 225) {
            if (!"".equals(msg)) {
                showPromptExitDialog(msg);
            }
            return;
        } else if (this.thisActivityLifeCycle && state == McuUpdateContract.GET_FRONT_FUNCTION_SUCCESS) {
            mBtnUpdate.setEnabled(true);
        }
    }

        @Override
    public void doBlueToothDisconnected() {
            // Unlike reportState, this does not check the lifecycle flag.
            showPromptExitDialog(this.getString(R.string.key_blue_conn_error_msg));
    }

    @Override
    public void doBlueToothConnected() {

    }

    @Override
    public void setBlueToothConnectStates(int state, String msg) {

    }
    /**
     * Gives two uppercase hex digits per byte with no separators. For example {0x0A, -1} gives
     * "0AFF", because -1 is 0xFF, so both the shifted and the masked nibble are 15. A null array
     * gives "NULL".
     */
    public String hexStringOf(final byte... data) {
        if (data == null) {
            return "NULL";
        }
        final char[] hexChars = new char[]{"0".charAt(0), "1".charAt(0), "2".charAt(0), "3".charAt(0), "4".charAt(0), "5".charAt(0), "6".charAt(0), "7".charAt(0), "8".charAt(0), "9".charAt(0), "A".charAt(0), "B".charAt(0), "C".charAt(0), "D".charAt(0), "E".charAt(0), "F".charAt(0)};
        final StringBuilder ret = new StringBuilder(data.length * 4);
        for (final byte b : data) {
            ret.append(hexChars[(b >> 4) & 15]);
            ret.append(hexChars[b & 15]);
        }
        return ret.toString().trim();
    }

    @Override
    public void setPresenter(McuUpdateContract.Presenter presenter) {
        this.mPresent = presenter;
    }

}
