/*
 * Tells whether any saved record already has a given title by loading every History row and
 * parsing its JSON into a RecordItem with Gson.
 */
package cn.fenvaro.tools.soundmeter.utils;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import cn.fenvaro.tools.soundmeter.database.HistoryDao;
import cn.fenvaro.tools.soundmeter.model.HistoryItem;
import cn.fenvaro.tools.soundmeter.model.RecordItem;

import java.util.List;

public class HistoryUtils {

    public static boolean hasRecordWithTitle(Context context, String title){
        Gson gson = new Gson();
        List<HistoryItem> items = HistoryDao.getInstance(context).getAll();
        // The scan stops at the first match; records with a null or empty title are skipped, so an
        // empty title argument always gives false.
        for (HistoryItem itemModel : items) {
            RecordItem item = gson.fromJson(itemModel.getHistoryJson(), RecordItem.class);
            item.setRecordId(itemModel.getRecordId());
            if (!TextUtils.isEmpty(item.getTitle())){
                if(item.getTitle().equals(title)){
                    return true;
                }
            }
        }
        return false;
    }

}
