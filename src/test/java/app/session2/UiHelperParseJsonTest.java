package app.session2;

import static org.junit.Assert.assertEquals;

import com.briletia.msebroker.activities.api.parser.gson.BankListObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UiHelperParseJsonTest {

    @Test
    public void serverKeysFillFieldsNamedOtherwise() {
        BankListObject banks = (BankListObject) UiHelper.getInstance().parseJson(
                "{\"responseFlag\":\"1\",\"bankInfos\":[{\"BankCode\":\"B1\",\"BankCodeDesc\":\"First Bank\"}]}",
                BankListObject.class);

        assertEquals("1", banks.responseFlag);
        assertEquals(1, banks.BankItemList.size());
        assertEquals("First Bank", banks.BankItemList.get(0).BankCodeDesc);
    }
}
