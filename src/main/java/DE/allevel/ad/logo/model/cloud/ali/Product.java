/*
 * Plain holder for a cloud product's key and name, compared by value over both fields.
 */
package DE.allevel.ad.logo.model.cloud.ali;

import java.util.Objects;

/**
 * A product in the cloud, the group its devices belong to. Products are the same when key and
 * name are.
 */
public class Product {

    private String productKey;
    private String productName;

    public String getProductKey() {
        return productKey;
    }

    public void setProductKey(String productKey) {
        this.productKey = productKey;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof Product)) {
            return false;
        }
        Product other = (Product) obj;
        // Both fields take part, so the same key under another name is a different product;
        // Objects.equals lets either field be null.
        return Objects.equals(productKey, other.productKey) && Objects.equals(productName, other.productName);
    }

    @Override
    public int hashCode() {
        // Built from the same two fields as equals, so equal products hash alike; changing a field
        // while the product is a hash key leaves it unfindable.
        return Objects.hash(productKey, productName);
    }
}
