/*
 * Shows the signed-in user's avatar, name and balance, and sends each tap on the profile tab to
 * sign-in, another screen or an action. All drawing reads the single user object held by
 * ClientApplication: updateUserInfoView redraws from it, and updateUserInfo fetches fresh auth
 * state and balance from the server, copies them into that object, then redraws. onResume, the
 * REFRESH_PROFILE_ACTION broadcast and the sign-in and settings results all trigger this refresh.
 * Changing the avatar runs in order: choose camera or gallery, set picFilePath in getPicFromCamera
 * or onActivityResult, compress and base64-encode it on a worker thread in onPicGot, then upload
 * it in modifyAvatar and redraw. The broadcast receiver is registered in onCreate and unregistered
 * in onDestroy.
 */
package com.galmetra.qmsd.function.ui.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.galmetra.qmsd.common.Constant;
import com.galmetra.qmsd.common.network.NetworkCallBack;
import com.galmetra.qmsd.common.network.NetworkStatus;
import com.galmetra.qmsd.common.network.NetworkUtil;
import com.galmetra.qmsd.common.network.Parameter;
import com.galmetra.qmsd.common.preferences.AccountsPreference;
import com.galmetra.qmsd.common.ui.base.BaseFragment;
import com.galmetra.qmsd.common.utils.BitmapUtil;
import com.galmetra.qmsd.common.utils.DateUtil;
import com.galmetra.qmsd.common.utils.FileUtil;
import com.galmetra.qmsd.common.utils.NumberUtil;
import com.galmetra.qmsd.config.NetworkInterfaceMethod;
import com.galmetra.qmsd.config.ServerConfig;
import com.galmetra.qmsd.function.base.ClientApplication;
import com.galmetra.qmsd.function.entity.BankCardList;
import com.galmetra.qmsd.function.entity.UserInfo;
import com.galmetra.qmsd.function.ui.discovery.DiscoveryDetailActivity;
import com.galmetra.qmsd.function.ui.profile.AboutActivity;
import com.galmetra.qmsd.function.ui.profile.BankCardListActivity;
import com.galmetra.qmsd.function.ui.profile.MessageListActivity;
import com.galmetra.qmsd.function.ui.profile.QRCodeActivity;
import com.galmetra.qmsd.function.ui.profile.SettingsActivity;
import com.galmetra.qmsd.function.ui.profile.SuggestionActivity;
import com.galmetra.qmsd.function.ui.profile.UserInfoActivity;
import com.galmetra.qmsd.function.ui.profile.WithdrawActivity;
import com.galmetra.qmsd.function.utils.ActivitySwitcher;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import top.talnerio.wallet.R;

public class TabProfileFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Each request code pairs a startActivityForResult call with its own branch in
     * onActivityResult, so the values must stay distinct from one another.
     */
    private static final int REQUEST_CODE_SIGN = 21;
    private static final int REQUEST_CODE_MODIFY_USER_INFO = 22;
    private static final int REQUEST_CODE_LOGOUT = 23;
    public static final int REQUEST_CODE_GET_PICS_FROM_CAMERA = 49;
    public static final int REQUEST_CODE_GET_PICS_FROME_GALLERY = 50;

    /*头像*/
    private AppCompatImageView mIVAvatar;
    /*用户名*/
    private AppCompatTextView mTVUserName;
    /*余额*/
    private AppCompatTextView mTVBalance;

    /**
     * These five entries are made visible in onCreateView only when the stored enter config is
     * true; otherwise they keep the visibility set in the layout.
     */
    AppCompatTextView mMessage;
    AppCompatTextView mTejq;
    AppCompatTextView mCjwt;
    AppCompatTextView mXyyx;
    AppCompatTextView mXybg;

    /**
     * Path of the picture chosen as the new avatar. getPicFromCamera sets it before the camera
     * starts, and the gallery branch of onActivityResult sets it after a pick. onPicGot then reads
     * it on a worker thread, so it must be set before that call.
     */
    private String picFilePath;

    /**
     * A Handler built with no arguments binds to the looper of the thread that creates the
     * fragment. onPicGot posts through it to leave its worker thread before calling modifyAvatar.
     */
    private Handler mHandler = new Handler();
    MyBroadCaseReceiver myBroadCaseReceiver;


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered once per fragment instance here and unregistered in onDestroy, so both calls
        // see the same receiver object.
        registerBroadCase();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this call onCreateOptionsMenu is never invoked, and the settings item would not
        // appear.
        setHasOptionsMenu(true);
        View view = inflater.inflate(R.layout.fragment_tab_profile, container, false);

        mIVAvatar = view.findViewById(R.id.tabProfileFragment_iv_userAvatar);
        mIVAvatar.setOnClickListener(this);
        mTVUserName = view.findViewById(R.id.tabProfileFragment_tv_userName);
        mTVUserName.setOnClickListener(this);

        mTVBalance = view.findViewById(R.id.tabProfileFragment_tv_balance);
        view.findViewById(R.id.tabProfileFragment_tv_edit).setOnClickListener(this);
        view.findViewById(R.id.tabProfileFragment_tv_withdraw).setOnClickListener(this);
        view.findViewById(R.id.tabProfileFragment_tv_card).setOnClickListener(this);

        mTejq = view.findViewById(R.id.tabProfileFragment_tv_tejq);
        mTejq.setOnClickListener(this);

        view.findViewById(R.id.tabProfileFragment_tv_QRCode).setOnClickListener(this);

        mMessage = view.findViewById(R.id.tabProfileFragment_tv_message);
        mMessage.setOnClickListener(this);
        mCjwt = view.findViewById(R.id.tabProfileFragment_tv_cjwt);
        mCjwt.setOnClickListener(this);
        mXyyx = view.findViewById(R.id.tabProfileFragment_tv_xyyx);
        mXyyx.setOnClickListener(this);
        mXybg = view.findViewById(R.id.tabProfileFragment_tv_xybg);
        mXybg.setOnClickListener(this);
        view.findViewById(R.id.tabProfileFragment_tv_suggestion).setOnClickListener(this);
        view.findViewById(R.id.tabProfileFragment_tv_about).setOnClickListener(this);
        view.findViewById(R.id.tabProfileFragment_tv_logout).setOnClickListener(this);

        // A false value only skips the block below; it hides nothing that the layout shows.
        boolean showMoreEntries = AccountsPreference.getEnterConfig(getContext());
        if (showMoreEntries) {
            mMessage.setVisibility(View.VISIBLE);
            mCjwt.setVisibility(View.VISIBLE);
            mXyyx.setVisibility(View.VISIBLE);
            mXybg.setVisibility(View.VISIBLE);
            mTejq.setVisibility(View.VISIBLE);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onClick(View v) {
        // One bundle is made for every tap, but only the web-page cases fill it with "url" and
        // "title" for DiscoveryDetailActivity.
        Bundle bundle = new Bundle();
        switch (v.getId()) {
            case R.id.tabProfileFragment_iv_userAvatar:
            case R.id.tabProfileFragment_tv_userName:
                // Tapping the avatar or name opens sign-in when logged out; when signed in, a tap on
                // the avatar offers a new one from the camera or the gallery.
                if (ClientApplication.getInstance().getUserInfo() == null) {
                    ActivitySwitcher.startActivityForSignInResult(this, REQUEST_CODE_SIGN);
                } else if (v.getId() == R.id.tabProfileFragment_iv_userAvatar) {
                    showGetPicResourceDialog();
                }
                break;
            case R.id.tabProfileFragment_tv_edit:
                ActivitySwitcher.startActivity(getActivity(), UserInfoActivity.class, null, true);
                break;
            case R.id.tabProfileFragment_tv_withdraw:
                // A signed-out user is sent to sign-in first. A cached balance of zero or less
                // only shows a toast. A positive balance goes to getBankCard, which picks the
                // withdraw screen or the bind-card screen. The balance is whatever updateUserInfo
                // last copied in.
                if (ClientApplication.getInstance().getUserInfo() == null) {
                    ActivitySwitcher.startActivityForSignInResult(this, REQUEST_CODE_SIGN);
                } else {
                    if (ClientApplication.getInstance().getUserInfo().getBalance() > 0) {
                        getBankCard();
                    } else {
                        uiHandler.showToast("当前余额为0，无法提现");
                    }
                }
                break;
            case R.id.tabProfileFragment_tv_card:
                ActivitySwitcher.startActivity(getContext(), BankCardListActivity.class, null, true);
                break;
            case R.id.tabProfileFragment_tv_tejq:
                // The help pages load from the app's assets, while the credit exposure page below
                // is built from ServerConfig.SERVICE_HOST and loads from the server.
                bundle.putString("url", "file:///android_asset/html/skill.html");
                bundle.putString("title", "提额小技巧");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            case R.id.tabProfileFragment_tv_QRCode:
                ActivitySwitcher.startActivity(getContext(), QRCodeActivity.class, null, true);
                break;
            case R.id.tabProfileFragment_tv_message:
                ActivitySwitcher.startActivity(getContext(), MessageListActivity.class, null, true);
                break;
            case R.id.tabProfileFragment_tv_cjwt:
                bundle.putString("url", "file:///android_asset/html/question.html");
                bundle.putString("title", "常见问题");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            case R.id.tabProfileFragment_tv_xyyx:
                bundle.putString("url", "file:///android_asset/html/affect.html");
                bundle.putString("title", "信用影响");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            case R.id.tabProfileFragment_tv_xybg:
                bundle.putString("title", "信用曝光");
                bundle.putString("url", ServerConfig.SERVICE_HOST + "discover/exposure");
                ActivitySwitcher.startActivity(getActivity(), DiscoveryDetailActivity.class, bundle, false);
                break;
            case R.id.tabProfileFragment_tv_suggestion:
                ActivitySwitcher.startActivity(getContext(), SuggestionActivity.class, null, true);
                break;
            case R.id.tabProfileFragment_tv_about:
                ActivitySwitcher.startActivity(getContext(), AboutActivity.class, null, false);
                break;
            case R.id.tabProfileFragment_tv_logout:
                // Logout only clears the global user and turns off auto login, then redraws the
                // signed-out view. No server request is made here.
                uiHandler.showBottomConfirmDialog(null, null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClientApplication.getInstance().setUserInfo(null);
                        AccountsPreference.setAutoLogin(getActivity().getApplicationContext(), false);
                        updateUserInfoView();
                    }
                }, null);
                break;
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_tab_profile, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Settings reports a logout with RESULT_OK, which onActivityResult turns into a redraw.
        if (item.getItemId() == R.id.tabProfileMenu_settings) {
            ActivitySwitcher.startActivityForResult(this, SettingsActivity.class, REQUEST_CODE_LOGOUT, null, false);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each request code is checked in its own if. The sign-in, modify-info and settings
        // results only redraw from whatever user the app now holds, and they do nothing unless the
        // result is RESULT_OK.
        if (REQUEST_CODE_SIGN == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateUserInfoView();
            }
        }
        if (REQUEST_CODE_MODIFY_USER_INFO == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateUserInfoView();
            }
        }

        if (REQUEST_CODE_LOGOUT == requestCode) {
            if (resultCode == Activity.RESULT_OK) {
                updateUserInfoView();
            }
        }

        // The camera already wrote its picture to the file passed as EXTRA_OUTPUT, whose path is
        // in picFilePath, so the returned intent is not read here.
        if (requestCode == REQUEST_CODE_GET_PICS_FROM_CAMERA) {
            if (resultCode == Activity.RESULT_OK) {
                Log.i(TAG, "拍照返回调用");
                //拍照
                onPicGot();
            }
        }

        if (requestCode == REQUEST_CODE_GET_PICS_FROME_GALLERY) {
            if (resultCode == Activity.RESULT_OK) {
                //相册
                Uri picUri = data.getData();
                // A file URI gives the path directly. A content URI is queried for its MediaStore
                // DATA column, and the first row supplies the path. Any other scheme leaves
                // picFilePath at its earlier value when onPicGot runs.
                if (picUri.getScheme().equals("file")) {
                    picFilePath = picUri.getPath();
                } else if (picUri.getScheme().equals("content")) {
                    String[] proj = {MediaStore.Images.Media.DATA};
                    final ContentResolver resolver = getActivity().getContentResolver();
                    Cursor cursor = resolver.query(picUri, proj, null, null, null);
                    int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                    cursor.moveToFirst();
                    picFilePath = cursor.getString(column_index);
                    cursor.close();
                }

                onPicGot();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The view is drawn from the cached user first so the screen fills at once. The server
        // refresh runs only when someone is signed in, because the endpoint is for the current
        // user.
        updateUserInfoView();
        if (ClientApplication.getInstance().getUserInfo() != null) {
            updateUserInfo();
        }
    }

    /**
     * Posts an empty data map to the auth-state endpoint. On success it copies each listed field
     * from the reply into the existing global user instead of replacing the object. Fields not
     * listed, such as the avatar and display name, therefore keep their cached values.
     */
    public void updateUserInfo() {
        Map<String, String> map = new HashMap<>();
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_AUTH_STATE, parameter, new NetworkCallBack() {

            @Override
            public void onStart() {
            }

            @Override
            public void onSuccess(String result) {
                Gson gson = new GsonBuilder().create();
                UserInfo info = gson.fromJson(result, UserInfo.class);
                UserInfo globalUser = ClientApplication.getInstance().getUserInfo();
                // The user signed out while the request ran.
                if (globalUser == null) {
                    return;
                }
                globalUser.setBaseAuthState(info.getBaseAuthState());
                globalUser.setSchoolAuthState(info.getSchoolAuthState());
                globalUser.setVideoAuthState(info.getVideoAuthState());
                globalUser.setJdAuth(info.getJdAuth());
                globalUser.setMtAuth(info.getMtAuth());
                globalUser.setTaoBaoAuth(info.getTaoBaoAuth());
                globalUser.setQqAuth(info.getQqAuth());
                globalUser.setCallLogAuth(info.getCallLogAuth());
                globalUser.setZmAuth(info.getZmAuth());
                globalUser.setSfzAuth(info.getSfzAuth());
                globalUser.setZmfAuth(info.getZmfAuth());
                globalUser.setCertificateAuthState(info.getCertificateAuthState());
                globalUser.setOtherAuthState(info.getOtherAuthState());
                globalUser.setIsAddBankCardPaied(info.getIsAddBankCardPaied());
                globalUser.setPhone(info.getPhone());
                globalUser.setLimit(info.getLimit());
                globalUser.setBalance(info.getBalance());
                globalUser.setQq(info.getQq());
                globalUser.setWeChat(info.getWeChat());
                globalUser.setIsBankCardAdded(info.getIsBankCardAdded());
                globalUser.setIsStudent(info.getIsStudent());
                globalUser.setEducationFlag(info.getEducationFlag());
                // The response can arrive after the fragment has been detached or is being
                // removed, and redrawing then would need a Context that is gone.
                if (!isRemoving() && getContext() != null) {
                    updateUserInfoView();
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                // This background refresh passes false, while the user-started requests in
                // modifyAvatar and getBankCard pass true.
                processNetWorkFailed(status, false);
            }
        });
    }

    /**
     * 更新头像、用户名和余额
     */
    private void updateUserInfoView() {
        // Signed out: the default avatar, the sign-in/register label and a fixed 0.00 balance.
        if (ClientApplication.getInstance().getUserInfo() == null) {
            mIVAvatar.setImageResource(R.mipmap.ic_avatar_default);
            mTVUserName.setText("登录/注册");
            mTVBalance.setText("0.00");
        } else {
            // Glide loads the avatar URL as a bitmap, centre-crops it and falls back to the
            // default image on error. setResource is overridden so the bitmap is shown inside a
            // circular RoundedBitmapDrawable instead of as a plain square.
            Glide.with(getContext())
                    .load(ClientApplication.getInstance().getUserInfo().getAvatar())
                    .asBitmap()
                    .centerCrop()
                    .error(R.mipmap.ic_avatar_default)
                    .into(new BitmapImageViewTarget(mIVAvatar) {
                        @Override
                        protected void setResource(Bitmap resource) {
                            RoundedBitmapDrawable circularBitmapDrawable =
                                    RoundedBitmapDrawableFactory.create(getResources(), resource);
                            circularBitmapDrawable.setCircular(true);
                            view.setImageDrawable(circularBitmapDrawable);
                        }
                    });
            mTVUserName.setText(ClientApplication.getInstance().getUserInfo().getDisplayName());
            // The empty-string prefix turns the rounded number into text. Without it, an int value
            // would go to the setText overload that treats it as a string resource id.
            mTVBalance.setText("" + NumberUtil.roundHalfUp(ClientApplication.getInstance().getUserInfo().getBalance(), 2));
        }
    }

    private void showGetPicResourceDialog() {
        final BottomSheetDialog dialog = new BottomSheetDialog(getActivity());
        View view = LayoutInflater
                .from(getActivity())
                .inflate(R.layout.dialog_get_pic_resource, null);
        dialog.setContentView(view);

        // setContentView wraps the inflated view in the sheet container, so the behavior is taken
        // from its parent. Setting it to expanded shows both options without dragging.
        BottomSheetBehavior mDialogBehavior = BottomSheetBehavior.from((View) view.getParent());
        mDialogBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

        AppCompatTextView camera = view.findViewById(R.id.dialogGetPicSource_tv_fromCamera);
        camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each option starts its picker first, then dismisses the sheet.
                getPicFromCamera();
                dialog.dismiss();
            }
        });

        AppCompatTextView gallery = view.findViewById(R.id.dialogGetPicSource_tv_fromGallery);
        gallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getPicFromGallery();
                dialog.dismiss();
            }
        });

        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }


    private void getPicFromCamera() {
        // The temporary picture file lives in the temp pictures directory from FileUtil, so the
        // camera path stops here when FileUtil reports no external storage.
        if (!FileUtil.isExternalStorageExit()) {
            uiHandler.showToast("sd卡不存在,无法使用相机拍照");
            return;
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            uiHandler.showToast("未发现可用拍照应用");
            return;
        }

        //随机数
        Double d = Math.random() * 900 + 100;
        int random = d.intValue();

        //临时图片文件,用于保存拍照结果
        String fileName = DateUtil.getNowTimeStr(true, 0, 5) + random;
        picFilePath = FileUtil.getTempPicsDir().getAbsolutePath() + File.separator + fileName + ".jpg";

        File cameraImgFile = new File(picFilePath);
        // Any old file at the path is deleted and an empty one created, so the camera writes into
        // a fresh file. A failed createNewFile is only printed, and the camera still starts.
        if (cameraImgFile.exists()) {
            cameraImgFile.delete();
        }
        try {
            cameraImgFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // EXTRA_OUTPUT makes the camera save the full picture to this file: URI instead of
        // returning it in the intent. This is why the camera branch of onActivityResult relies on
        // picFilePath alone.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraImgFile));
        startActivityForResult(intent, REQUEST_CODE_GET_PICS_FROM_CAMERA);
    }


    private void getPicFromGallery() {
        // ACTION_PICK on the external images collection asks another app to return one picked
        // image. The result lands in the gallery branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        // Returns with a toast when no installed app can handle the intent, so
        // startActivityForResult is never called without a handler.
        if (intent.resolveActivity(getActivity().getPackageManager()) == null) {
            uiHandler.showToast("未发现可选择照片的应用");
            return;
        }
        startActivityForResult(intent, REQUEST_CODE_GET_PICS_FROME_GALLERY);
    }


    /**
     * The progress dialog goes up before the thread starts. The worker then scales the picture to
     * fit 200×200 and base64-encodes it off the main thread. Only the upload call is posted back
     * through mHandler.
     */
    private void onPicGot() {
        uiHandler.showProgressDialog("正在准备照片...", false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bmp = BitmapUtil.compressImageXY(picFilePath, 200, 200);
                final String base64Str = BitmapUtil.encodeBitmapToBase64Str(bmp);
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The image type sent with the upload is taken from the file name's suffix
                        // in picFilePath.
                        modifyAvatar(base64Str, FileUtil.getSuffix(picFilePath));
                    }
                });
            }
        }).start();
    }


    /**
     * 修改用户头像
     */
    public void modifyAvatar(String base64Str, String suffix) {
        // TextUtils.isEmpty is true for both null and "", so neither value in the map is ever
        // null; a missing image or suffix is sent as an empty string.
        Map<String, String> map = new HashMap<>();
        map.put("thumbnail_url", (TextUtils.isEmpty(base64Str)) ? "" : base64Str);
        map.put("imgtype", (TextUtils.isEmpty(suffix)) ? "" : suffix);
        Parameter parameter = new Parameter();
        parameter.setData(map);
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.SAVE_METHOD_UPDATE_USER_INFO, parameter, new NetworkCallBack() {

            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在提交...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                Gson gson = new GsonBuilder().create();
                UserInfo info = gson.fromJson(result, UserInfo.class);
                // The avatar URL from the reply is stored on the global user before the Context
                // check. A later updateUserInfoView therefore shows the new avatar even if this
                // redraw is skipped.
                ClientApplication.getInstance().getUserInfo().setAvatar(info.getAvatar());
                // The screen was left while the upload ran; the view refreshes from the global
                // user when it comes back.
                if (getContext() == null) {
                    return;
                }
                // Same circular Glide load as updateUserInfoView, but for the avatar image only,
                // since nothing else changed.
                Glide.with(getContext())
                        .load(ClientApplication.getInstance().getUserInfo().getAvatar())
                        .asBitmap()
                        .centerCrop()
                        .error(R.mipmap.ic_avatar_default)
                        .into(new BitmapImageViewTarget(mIVAvatar) {
                            @Override
                            protected void setResource(Bitmap resource) {
                                RoundedBitmapDrawable circularBitmapDrawable =
                                        RoundedBitmapDrawableFactory.create(getResources(), resource);
                                circularBitmapDrawable.setCircular(true);
                                view.setImageDrawable(circularBitmapDrawable);
                            }
                        });
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true);
            }
        });
    }


    /**
     * 获取银行卡列表
     */
    private void getBankCard() {
        // The bank-card request sends an empty Parameter, with no data map set.
        Parameter parameter = new Parameter();
        NetworkUtil.getInstance().post(NetworkInterfaceMethod.GET_METHOD_GET_BANK_CARD, parameter, new NetworkCallBack() {

            @Override
            public void onStart() {
                uiHandler.showProgressDialog("正在加载...", false);
            }

            @Override
            public void onSuccess(String result) {
                uiHandler.dismissProgressDialog();
                Gson gson = new GsonBuilder().create();
                BankCardList list = gson.fromJson(result, BankCardList.class);
                // A non-empty card list opens the withdraw screen. A null reply or an empty list
                // shows a toast and opens the card list screen instead, so the user can bind a
                // card before withdrawing.
                if (list != null && list.getList().size() > 0) {
                    ActivitySwitcher.startActivity(getActivity(), WithdrawActivity.class, null, true);
                } else {
                    uiHandler.showToast("请绑定银行卡");
                    ActivitySwitcher.startActivity(getActivity(), BankCardListActivity.class, null, true);
                }
            }

            @Override
            public void onFail(NetworkStatus status) {
                uiHandler.dismissProgressDialog();
                processNetWorkFailed(status, true);
            }
        });
    }

    //注册广播
    public void registerBroadCase() {
        // The filter accepts only REFRESH_PROFILE_ACTION. The receiver object is created once and
        // reused if it already exists.
        IntentFilter filter = new IntentFilter();
        filter.addAction(Constant.REFRESH_PROFILE_ACTION);
        if (myBroadCaseReceiver == null) {
            myBroadCaseReceiver = new MyBroadCaseReceiver();
        }
        getActivity().registerReceiver(myBroadCaseReceiver, filter);
    }

    //接收广播
    class MyBroadCaseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Constant.REFRESH_PROFILE_ACTION)) {
                updateUserInfoView();
                if (ClientApplication.getInstance().getUserInfo() != null) {
                    updateUserInfo();
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registerReceiver call made in onCreate, so the activity stops delivering
        // refresh broadcasts to this fragment once it is destroyed.
        getActivity().unregisterReceiver(myBroadCaseReceiver);
    }
}
