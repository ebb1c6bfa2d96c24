// Stand-in for XUpdate (not served by Maven Central): global settings, and a check that asks the URL, parses the answer and offers a new version in a dialog.
package com.xuexiang.xupdate;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.xuexiang.xupdate.entity.UpdateEntity;
import com.xuexiang.xupdate.entity.UpdateError;
import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;
import com.xuexiang.xupdate.proxy.IUpdateParser;

import java.util.LinkedHashMap;
import java.util.Map;

public final class XUpdate {
    public static final int CHECK_NET_REQUEST = 2000;
    public static final int CHECK_NO_NEW_VERSION = 2004;
    public static final int CHECK_PARSE = 2006;
    private static final XUpdate INSTANCE = new XUpdate();
    private final Map<String, Object> params = new LinkedHashMap<>();
    private boolean debug;
    private boolean isGet;
    private boolean initialised;
    private OnUpdateFailureListener failureListener;
    private IUpdateHttpService httpService;

    public static XUpdate get() {
        return INSTANCE;
    }

    public static Builder newBuild(Context context) {
        return new Builder(context);
    }

    public XUpdate debug(boolean debug) {
        this.debug = debug;
        return this;
    }

    // Wifi-only, auto mode and silent install concern downloading and installing, which this stand-in leaves out.
    public XUpdate isWifiOnly(boolean wifiOnly) {
        return this;
    }

    public XUpdate isAutoMode(boolean autoMode) {
        return this;
    }

    public XUpdate supportSilentInstall(boolean silentInstall) {
        return this;
    }

    public XUpdate isGet(boolean isGet) {
        this.isGet = isGet;
        return this;
    }

    public XUpdate param(String key, Object value) {
        params.put(key, value);
        return this;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        failureListener = listener;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        httpService = service;
        return this;
    }

    public void init(Application application) {
        initialised = true;
    }

    private void fail(int code, String message) {
        final UpdateError error = new UpdateError(code, message);
        if (debug) {
            Log.d("XUpdate", error.toString());
        }
        if (failureListener != null) {
            new Handler(Looper.getMainLooper()).post(() -> failureListener.onFailure(error));
        }
    }

    public static final class Builder {
        private final Context context;
        private String url;
        private IUpdateParser parser;

        private Builder(Context context) {
            this.context = context;
        }

        public Builder updateUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder updateParser(IUpdateParser parser) {
            this.parser = parser;
            return this;
        }

        public void update() {
            // XUpdate itself throws when used before init, but this stub reports a request failure
            // to the failure listener instead.
            if (!INSTANCE.initialised) {
                INSTANCE.fail(CHECK_NET_REQUEST, "XUpdate.init was not called");
                return;
            }
            IUpdateHttpService.Callback callback = new IUpdateHttpService.Callback() {
                @Override
                public void onSuccess(String result) {
                    parse(result);
                }

                @Override
                public void onError(Throwable throwable) {
                    INSTANCE.fail(CHECK_NET_REQUEST, String.valueOf(throwable));
                }
            };
            if (INSTANCE.isGet) {
                INSTANCE.httpService.asyncGet(url, INSTANCE.params, callback);
            } else {
                INSTANCE.httpService.asyncPost(url, INSTANCE.params, callback);
            }
        }

        private void parse(String json) {
            if (parser.isAsyncParser()) {
                parser.parseJson(json, this::found);
                return;
            }
            UpdateEntity entity;
            try {
                entity = parser.parseJson(json);
            } catch (Exception e) {
                INSTANCE.fail(CHECK_PARSE, String.valueOf(e));
                return;
            }
            found(entity);
        }

        private void found(UpdateEntity entity) {
            SharedPreferences sp = context.getSharedPreferences("xupdate", Context.MODE_PRIVATE);
            if (!entity.isHasUpdate()
                    || entity.isIgnorable() && TextUtils.equals(entity.getVersionName(), sp.getString("ignored", null))) {
                // XUpdate reports an ignored version with an error code of its own, but this stub
                // reports it as no new version.
                INSTANCE.fail(CHECK_NO_NEW_VERSION, "no new version");
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> show(entity, sp));
        }

        private void show(UpdateEntity entity, SharedPreferences sp) {
            if (context instanceof Activity && ((Activity) context).isFinishing()) {
                return;
            }
            // XUpdate downloads and installs the package itself, but this stub's update button
            // only hands the download URL to an app that handles ACTION_VIEW.
            AlertDialog.Builder dialog = new AlertDialog.Builder(context)
                    .setTitle("发现新版本：" + entity.getVersionName())
                    .setMessage(entity.getUpdateContent())
                    .setPositiveButton("立即更新", (d, which) -> context.startActivity(
                            new Intent(Intent.ACTION_VIEW, Uri.parse(entity.getDownloadUrl()))))
                    .setCancelable(!entity.isForce());
            if (!entity.isForce()) {
                dialog.setNegativeButton("以后再说", null);
            }
            if (entity.isIgnorable()) {
                dialog.setNeutralButton("忽略此版本",
                        (d, which) -> sp.edit().putString("ignored", entity.getVersionName()).apply());
            }
            dialog.show();
        }
    }
}
