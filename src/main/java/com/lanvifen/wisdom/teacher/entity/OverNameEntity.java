/*
 * Models a response with an int status and a data payload; the payload carries an error message,
 * an intend int, a token, a uid and a list of account entries. Each account entry implements
 * Parcelable so Android components can pass it around: writeToParcel flattens its five strings and
 * CREATOR rebuilds an entry through the protected Parcel constructor.
 */
package com.lanvifen.wisdom.teacher.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class OverNameEntity {

    private DataBean data;
    private int status;

    public DataBean getData() {
        return data;
    }

    public int getStatus() {
        return status;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public static class DataBean {
        private String error_msg;
        private int intend;
        private ArrayList<OvernameBean> overname;
        private String token;
        private String uid;

        public String getError_msg() {
            return error_msg;
        }

        public int getIntend() {
            return intend;
        }

        public ArrayList<OvernameBean> getOvername() {
            return overname;
        }

        public String getToken() {
            return token;
        }

        public String getUid() {
            return uid;
        }

        public void setError_msg(String error_msg) {
            this.error_msg = error_msg;
        }

        public void setIntend(int intend) {
            this.intend = intend;
        }

        public void setOvername(ArrayList<OvernameBean> overname) {
            this.overname = overname;
        }

        public void setToken(String token) {
            this.token = token;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public static class OvernameBean implements Parcelable {
            private String uid;
            private String userAccount;
            private String realName;
            private String tel;
            private String logo;
            /**
             * Builds an empty entry with every field null; the protected Parcel constructor below
             * is the only other way to create one.
             */
            public OvernameBean(){}

            public String getLogo() {
                return logo;
            }

            public String getRealName() {
                return realName;
            }

            public String getTel() {
                return tel;
            }

            public String getUid() {
                return uid;
            }

            public String getUserAccount() {
                return userAccount;
            }

            public void setLogo(String logo) {
                this.logo = logo;
            }

            public void setRealName(String realName) {
                this.realName = realName;
            }

            public void setTel(String tel) {
                this.tel = tel;
            }

            public void setUid(String uid) {
                this.uid = uid;
            }

            public void setUserAccount(String userAccount) {
                this.userAccount = userAccount;
            }

            @Override
            public int describeContents() {
                // Zero means the parcel holds no file descriptors or other special objects.
                return 0;
            }

            @Override
            public void writeToParcel(Parcel dest, int flags) {
                // Fields go out in the order uid, userAccount, realName, tel, logo; the Parcel
                // constructor reads them back in that same order, so adding or reordering a field
                // means changing both places together, or values land in the wrong fields.
                dest.writeString(this.uid);
                dest.writeString(this.userAccount);
                dest.writeString(this.realName);
                dest.writeString(this.tel);
                dest.writeString(this.logo);
            }

            /**
             * Reads in exactly the order writeToParcel wrote; a Parcel carries no field names, so
             * position alone decides which string goes into which field.
             */
            protected OvernameBean(Parcel in) {
                this.uid = in.readString();
                this.userAccount = in.readString();
                this.realName = in.readString();
                this.tel = in.readString();
                this.logo = in.readString();
            }

            /**
             * Android finds this public static field by the name CREATOR when it rebuilds entries,
             * for example when a list of them travels in an Intent.
             */
            public static final Creator<OvernameBean> CREATOR = new Creator<OvernameBean>() {
                @Override
                public OvernameBean createFromParcel(Parcel source) {
                    return new OvernameBean(source);
                }

                @Override
                public OvernameBean[] newArray(int size) {
                    // Returns an array of the requested size whose slots all start null.
                    return new OvernameBean[size];
                }
            };
        }
    }
}
