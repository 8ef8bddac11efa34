-- Stand-in for the taxpayer's own point-of-sale database (MySQL; MariaDB here), for trying and testing
-- the program on this machine. Load it with: mariadb -h127.0.0.1 -uroot < stubs/sample.sql
DROP DATABASE IF EXISTS etax_sample;
CREATE DATABASE etax_sample;
USE etax_sample;

-- read by PostData.direct (menu 1): the rows after last_id_database
CREATE TABLE transaksi (
    id_transaksi INT PRIMARY KEY,
    nama_wp VARCHAR(100),
    kd_jenispajak VARCHAR(10),
    jenis_pajak VARCHAR(50),
    waktu_trx DATETIME,
    nilai_trx DECIMAL(15,2),
    disc_trx DECIMAL(15,2),
    keterangan VARCHAR(200)
);
INSERT INTO transaksi VALUES
    (1, 'Rumah Makan Sederhana', '02', 'Pajak Restoran', '2026-01-15 12:10:00', 150000, 0, 'Makan siang'),
    (2, 'Rumah Makan Sederhana', '02', 'Pajak Restoran', '2026-01-15 19:45:00', 320000, 20000, 'Makan malam'),
    (3, 'Rumah Makan Sederhana', '02', 'Pajak Restoran', '2026-01-20 13:00:00', 85000, 0, 'Bungkus'),
    (4, 'Rumah Makan Sederhana', '02', 'Pajak Restoran', '2026-02-03 18:30:00', 410000, 10000, 'Rombongan');

-- read by PostData.fromSQLServer (menu 4): the rows of one date or one month
CREATE TABLE penjualan (
    tgl_transaksi DATE,
    keterangan VARCHAR(200),
    jumlah DECIMAL(15,2),
    disc DECIMAL(15,2),
    harga DECIMAL(15,2),
    qty INT,
    kode_item VARCHAR(20)
);
INSERT INTO penjualan VALUES
    ('2026-01-15', 'Nasi Goreng', 50000, 0, 25000, 2, 'NG01'),
    ('2026-01-15', 'Es Teh', 10000, 0, 5000, 2, NULL),
    ('2026-01-20', 'Sate Ayam', 60000, 5000, 30000, 2, 'SA01'),
    ('2026-02-03', 'Soto Ayam', 40000, 0, 20000, 2, 'SO01');

CREATE USER IF NOT EXISTS 'etax'@'localhost' IDENTIFIED BY 'etax123';
CREATE USER IF NOT EXISTS 'etax'@'127.0.0.1' IDENTIFIED BY 'etax123';
GRANT SELECT ON etax_sample.* TO 'etax'@'localhost';
GRANT SELECT ON etax_sample.* TO 'etax'@'127.0.0.1';
