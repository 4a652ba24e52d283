/*
 * Loads encryption settings from the server and stores them in EncryptUtil. setDataEncrypt picks a
 * path by server kind: CB3 servers get a list of RSA secret keys, and other servers get one
 * audio/video key, but only when the setup enables video encryption. setChannelAesInfo is gated by
 * its own setup flag; it fetches per-channel AES keys, Base64-decodes them and stores either one
 * key for all channels or a set of keys. Each result arrives in a ServerUtils callback, and a
 * reply with what equal to 1 or an empty message resets the stored state to empty or disabled.
 */
package com.symetia.ceibaii.tab.utils;

import android.util.Base64;

import com.google.gson.Gson;
import com.symetia.ceibaii.entity.ChannelAesInfo;
import com.symetia.ceibaii.entity.EncryptEntity;
import com.symetia.ceibaii.entity.HttpMsg;
import com.symetia.ceibaii.utils.EncryptUtil;
import com.symetia.ceibaii.utils.LogUtils;
import com.symetia.ceibaii.utils.ServerUtils;
import com.symetia.ceibaii.version.VersionHolder;
import com.symetia.rmmapdemo.utils.StringUtil;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class EncryptUtils {

    private static final Gson gson = new Gson();
    private static final String TAG = EncryptUtils.class.getSimpleName();

    public static void setDataEncrypt() {

        if (ServerUtils.getInstance().isCb3Server()) {
            setDataEncryptKey();
        } else {
            setAvEncryption();
        }
    }

    private static void setAvEncryption() {
        if (!VersionHolder.INSTANCE.getSetup().openVideoEncrypt()) {
            return;
        }

        ServerUtils.getInstance().getEncryptionKey(httpMsg -> {
            // Only a reply whose what is not 1 and whose message is non-empty is parsed; anything
            // else clears the key below.
            if (httpMsg.getWhat() != 1 && !StringUtil.INSTANCE.isEmpty(httpMsg.getMsg())) {
                LogUtils.INSTANCE.d(TAG, "httpMsg what == " + httpMsg.getWhat());
                try {
                    JSONObject jsonObject = new JSONObject(httpMsg.getMsg());
                    // A JSON reply without an "errorcode" field clears the key instead of being
                    // read as an EncryptEntity.
                    if (!jsonObject.has("errorcode")) {
                        EncryptUtil.INSTANCE.setAvEncrypt("");
                        return;
                    }
                    EncryptEntity encryptEntity = gson.fromJson(httpMsg.getMsg(), EncryptEntity.class);
                    // The key is stored on an io scheduler thread, so it is set after this
                    // callback returns.
                    Observable.fromCallable(() -> {
                        String encryptionKey =  encryptEntity == null ? "" : encryptEntity.getData().getEncryptionKey();
                        EncryptUtil.INSTANCE.setAvEncrypt(encryptionKey);
                        return 0;
                    })
                    .subscribeOn(Schedulers.io())
                    .subscribe();
                } catch (JSONException e) {
                    LogUtils.INSTANCE.d(TAG, "httpMsg err == " + e.getLocalizedMessage());
                }
            } else {
                EncryptUtil.INSTANCE.setAvEncrypt("");
            }
        });
    }

    private static void setDataEncryptKey() {

        ServerUtils.getInstance().getEncryptionKeyList(httpMsg -> {
            LogUtils.INSTANCE.d(TAG, "httpMsg what == " + httpMsg.getWhat());
            if (httpMsg.getWhat() != 1 && !StringUtil.INSTANCE.isEmpty(httpMsg.getMsg())) {
                EncryptEntity entity = gson.fromJson(httpMsg.getMsg(), EncryptEntity.class);

                // A null entity or an empty key list turns data encryption off with an empty map.
                if (entity == null || entity.getData().getRsaSecretKey().isEmpty()) {
                    EncryptUtil.INSTANCE.setDataEncryptKey(false, new HashMap<>());
                    return;
                }

                Map<String, String> encryptKeyMap = new HashMap<>();
                for (EncryptEntity.RsaSecretKey key : entity.getData().getRsaSecretKey()) {
                    // The map is keyed by the secret key, with its index as the value, so a
                    // repeated key keeps the index of its last occurrence.
                    encryptKeyMap.put(key.getSecretKey(), key.getSecretKeyIndex());
                }
                EncryptUtil.INSTANCE.setDataEncryptKey(true, encryptKeyMap);
            } else {
                EncryptUtil.INSTANCE.setDataEncryptKey(false, new HashMap<>());
            }
        });
    }

    public static void setChannelAesInfo() {
        if (!VersionHolder.INSTANCE.getSetup().openChannelAesInfo()) {
            return;
        }

        ServerUtils.getInstance().getChannelAes(httpMsg -> {
            // The result code is logged before it is checked; the keys in the response are not.
            LogUtils.INSTANCE.d(TAG, "setChannelAesInfo httpMsg what == " + httpMsg.getWhat());
            if (httpMsg.getWhat() != 1 && !StringUtil.INSTANCE.isEmpty(httpMsg.getMsg())) {
                dealDataAndSet(httpMsg);
            } else {
                // On failure, type 0 is passed with no keys.
                EncryptUtil.INSTANCE.setAllChannelAesInfo(0);
            }
        });
    }

    private static void dealDataAndSet(HttpMsg httpMsg) {
        try {
            ChannelAesInfo entity = gson.fromJson(httpMsg.getMsg(), ChannelAesInfo.class);
            if (entity == null)
                return;

            Set<String> mAllChannelAesKeys = new HashSet<>();
            // The AES type comes from the first entry whose keyType gives getAesType a non-zero
            // value, and it is then used for every key.
            int aesType = 0;
            for (ChannelAesInfo.Data data : entity.getData()) {
                String key = data.getKey();
                // The decoded bytes become a String in the platform default charset.
                String aesKey = new String(Base64.decode(key.getBytes(), Base64.DEFAULT));
                int keyType = data.getKeyType();

                if (aesType == 0) {
                    aesType = EncryptUtil.INSTANCE.getAesType(keyType);
                }

                // An entry with empty channels sets its key for all channels and ends the loop.
                // For example, with entries [channels set, key A] and [channels empty, key B], B
                // is set first and then A is still passed as a one-element array below.
                if (StringUtil.INSTANCE.isEmpty(data.getChannels())) {
                    EncryptUtil.INSTANCE.setAllChannelAesInfo(aesType, aesKey);
                    break;
                } else {
                    mAllChannelAesKeys.add(aesKey);
                }
            }

            // When no entry had channels, only the break path above has set anything, or nothing
            // at all.
            if (mAllChannelAesKeys.isEmpty())
                return;
            EncryptUtil.INSTANCE.setAllChannelAesInfo(aesType, mAllChannelAesKeys.toArray(new String[0]));
        } catch (Exception e) {
            LogUtils.INSTANCE.e("setChannelAesInfo", "err == " + e.getLocalizedMessage());
        }
    }
}
