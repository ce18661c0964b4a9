package club.daltelio.baselibrary.rx
